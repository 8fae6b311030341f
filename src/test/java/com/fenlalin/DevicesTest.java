/*
 * Robolectric UI tests of the device details screen and the screens it opens: rename, pause,
 * unmanage, user and type assignment, static IP, port forwarding, intrusion monitoring, and
 * managing an unmanaged device. Each test signs in with its own new paired account, so server
 * changes made by one test do not reach another. pairedAccount sets the fields token and router,
 * which device() then uses to read the device's record from the server; most tests assert on that
 * record rather than only on the screen. Navigation helpers wait for fragments by tag, find list
 * rows by their visible text, and find dialogs by their message.
 */
package com.fenlalin;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalin.standin.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * MAC addresses of devices in the seeded home, used as device ids in server requests.
     */
    static final String DADS_PHONE = "a4:83:e7:2c:91:0d", XBOX = "48:a6:b8:20:c3:07", THERMOSTAT = "d0:73:d5:08:45:05";

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh AppRunner.
     */
    AppRunner app = new AppRunner();
    /**
     * Both are set by pairedAccount and read by device().
     */
    String token, router;

    @Test
    public void detailsShowTheDeviceOfAUser() throws Exception {
        // detailsFromUsers creates the account "devices-details" and opens the phone's details
        // from the Users tab.
        View details = detailsFromUsers("details", "Family", "Dad's phone");
        List<String> texts = AppRunner.visibleTexts(details);
        for (String shown : new String[]{"DEVICE DETAILS", "Dad's phone", "Phone", "Family", "Samsung", "192.168.50.10", DADS_PHONE,
                "Off", "Do not manage this device"})
            assertTrue(shown + " in " + texts, texts.contains(shown));
    }

    @Test
    public void renamingTheDeviceSavesTheNewName() throws Exception {
        View details = detailsFromUsers("rename", "Family", "Dad's phone");
        details.findViewById(R.id.imgEditDetails).performClick();
        EditText name = details.findViewById(R.id.lblDeviceNameDetails);
        name.setText("Dad's work phone");
        // The editor's done action submits the new name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.until(() -> "Dad's work phone".equals(device(DADS_PHONE).getString("device_name")), 10000);
        // After saving, the field becomes read-only again and keeps the new text.
        app.until(() -> !name.isEnabled() && name.getText().toString().equals("Dad's work phone"), 5000);
    }

    /**
     * One character gives the length alert, blank input gives the empty-name alert, and an
     * overlong name is stored cut to 32 characters.
     */
    @Test
    public void aDeviceNameNeedsTwoToThirtyTwoCharacters() throws Exception {
        View details = detailsFromUsers("name-length", "Family", "Dad's phone");
        details.findViewById(R.id.imgEditDetails).performClick();
        EditText name = details.findViewById(R.id.lblDeviceNameDetails);
        name.setText("D");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        alert(app.top().getString(R.string.device_name_should_be_2_to_32_characters)).findViewById(R.id.lblOK).performClick();
        // A lone space counts as empty, not as a one-character name.
        name.setText(" ");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        alert(app.top().getString(R.string.please_enter_device_name)).findViewById(R.id.lblOK).performClick();
        // Neither refused attempt reached the server.
        assertEquals("Dad's phone", device(DADS_PHONE).getString("device_name"));

        name.setText("Dad's phone with a very long name here");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The 38-character input is stored as its first 32 characters, ending in "nam".
        app.until(() -> "Dad's phone with a very long nam".equals(device(DADS_PHONE).getString("device_name")), 10000);
    }

    @Test
    public void leavingWithAnEditedNameAsksToSaveIt() throws Exception {
        View details = detailsFromUsers("rename-back", "Family", "Dad's phone");
        details.findViewById(R.id.imgEditDetails).performClick();
        ((EditText) details.findViewById(R.id.lblDeviceNameDetails)).setText("Dad's old phone");
        // The back arrow with an unsaved edit asks to save_changes, and OK saves it.
        details.findViewById(R.id.frmBackArrowDetails).performClick();
        alert(app.top().getString(R.string.save_changes)).findViewById(R.id.lblOK).performClick();
        app.until(() -> "Dad's old phone".equals(device(DADS_PHONE).getString("device_name")), 10000);
    }

    @Test
    public void pausingTheDeviceNowAndResumingIt() throws Exception {
        View details = detailsFromUsers("pause", "Family", "Dad's phone");
        details.findViewById(R.id.imgPauseResume).performClick();
        threeButtons().findViewById(R.id.lblNow).performClick();
        app.until(() -> "paused".equals(device(DADS_PHONE).getString("internet_status")), 10000);
        // The button's state is kept in its tag under the key R.id.imgPauseResume.
        app.until(() -> "paused".equals(details.findViewById(R.id.imgPauseResume).getTag(R.id.imgPauseResume)), 10000);

        // A second tap on a paused device resumes it at once, with no dialog to pick from.
        details.findViewById(R.id.imgPauseResume).performClick();
        app.until(() -> "active".equals(device(DADS_PHONE).getString("internet_status")), 10000);
    }

    @Test
    public void pausingTheDeviceInFiveMinutesShowsTheCountdown() throws Exception {
        View details = detailsFromUsers("delayed-pause", "Family", "Dad's phone");
        details.findViewById(R.id.imgPauseResume).performClick();
        threeButtons().findViewById(R.id.lblIn5Minutes).performClick();
        // Waiting about a second makes the countdown read below 5:00.
        app.settle(1000);
        details.findViewById(R.id.imgPauseResume).performClick();
        Dialog countdown = threeButtons();
        String message = ((TextView) countdown.findViewById(R.id.lblMessage)).getText().toString();
        // 300 seconds less the time that has passed reads 4:51 to 4:59, which the pattern 4:5\d
        // accepts.
        assertTrue(message, message.matches("Dad's phone will be paused in 4:5\\d minutes\\."));
        assertEquals("active", device(DADS_PHONE).getString("internet_status"));
    }

    /**
     * A device whose user is paused cannot be resumed on its own: the user_paused alert appears
     * and the device stays paused.
     */
    @Test
    public void aDeviceOfAPausedUserCannotBeResumed() throws Exception {
        View details = detailsFromUsers("paused-user", "Liam", "Xbox");
        details.findViewById(R.id.imgPauseResume).performClick();
        alert(app.top().getString(R.string.user_paused));
        assertEquals("paused", device(XBOX).getString("internet_status"));
    }

    @Test
    public void unmanagingTheDeviceMovesItToUnmanaged() throws Exception {
        View details = detailsFromUsers("unmanage", "Family", "Dad's phone");
        details.findViewById(R.id.lblDeviceDelete).performClick();
        alert("Are you sure you want to unmanage this device?").findViewById(R.id.lblOK).performClick();
        // The success alert is awaited before the server's category is read.
        alert("Device moved to unmanaged successfully");
        assertEquals("Unmanaged", device(DADS_PHONE).getString("category"));
    }

    @Test
    public void deviceSettingsAssignTheDeviceToAnotherUser() throws Exception {
        View details = detailsFromUsers("settings", "Family", "Dad's phone");
        details.findViewById(R.id.imgEditDevice).performClick();
        View settings = shown("DeviceSettingsFragment");
        tap(cell(settings.findViewById(R.id.rvUsers), "Emma").findViewById(R.id.frmBg));
        settings.findViewById(R.id.lblSave).performClick();
        // The device's user_id on the server becomes user_2, the user picked in the list.
        app.until(() -> "user_2".equals(device(DADS_PHONE).getString("user_id")), 10000);
        // After saving, the app goes back to the Users tab.
        shown("UsersFragment");
        // Family, still selected, no longer lists the phone; Emma does
        app.until(() -> cell(app.top().findViewById(R.id.rvDeviceList), "Dad's phone") == null, 10000);
        // The other user is not selected yet, so its row is scrolled into view and tapped.
        scrollTo(app.top().findViewById(R.id.rvUserList), "Emma").findViewById(R.id.frmBg).performClick();
        app.until(() -> cell(app.top().findViewById(R.id.rvDeviceList), "Dad's phone"), 10000);
    }

    @Test
    public void deviceSettingsThatTheRouterRefusesStayOpen() throws Exception {
        View details = detailsFromUsers("settings-refused", "Family", "Dad's phone");
        details.findViewById(R.id.imgEditDevice).performClick();
        View settings = shown("DeviceSettingsFragment");
        tap(cell(settings.findViewById(R.id.rvUsers), "Emma").findViewById(R.id.frmBg));
        // Marks the router as unreachable on the API server before the save is sent.
        ApiServer.routerReachable(router, false);
        settings.findViewById(R.id.lblSave).performClick();
        alert("device not reachable");
        app.settle(1000);
        // The settings fragment is still resumed, so a refused save does not leave the screen.
        assertTrue(app.top().getFragmentManager().findFragmentByTag("DeviceSettingsFragment").isResumed());
    }

    @Test
    public void settingTheTypeShowsTheSavedDeviceInDetails() throws Exception {
        View details = detailsFromUsers("type", "Family", "Dad's phone");
        // Tapping the type row opens DeviceSettingsFragment titled "Select type"; the list there
        // is rvDevices.
        chooseFromDetails(details, R.id.rllDeviceType, "Select type", R.id.rvDevices, "Tablet");
        app.until(() -> "Tablet".equals(device(DADS_PHONE).getString("device_type")), 10000);
        View back = shown("DeviceDetailsFragment");
        app.until(() -> "Tablet".equals(((TextView) back.findViewById(R.id.lblDeviceType)).getText().toString()), 10000);
        // Only the type changes; the name shown stays as it was.
        assertEquals("Dad's phone", ((TextView) back.findViewById(R.id.lblDeviceNameDetails)).getText().toString());
    }

    @Test
    public void theUserRowOfDetailsGivesTheDeviceToAnotherUser() throws Exception {
        View details = detailsFromUsers("user-row", "Family", "Dad's phone");
        chooseFromDetails(details, R.id.rllAssignedUser, "Select User", R.id.rvUsers, "Emma");
        app.until(() -> "user_2".equals(device(DADS_PHONE).getString("user_id")), 10000);
        View back = shown("DeviceDetailsFragment");
        app.until(() -> "Emma".equals(((TextView) back.findViewById(R.id.lblUserName)).getText().toString()), 10000);
    }

    @Test
    public void aStaticIpIsSavedForTheDevice() throws Exception {
        View details = detailsFromUsers("static-ip", "Family", "Dad's phone");
        details.findViewById(R.id.rllStaticIP).performClick();
        View staticIp = shown("StaticIpFragment");
        // The first octet comes filled in from the network's address.
        assertEquals("192", ((TextView) staticIp.findViewById(R.id.ip_first)).getText().toString());
        staticIp.findViewById(R.id.imgEnableStaticIpSwitch).performClick();
        ((EditText) staticIp.findViewById(R.id.ip_fourth)).setText("050");
        staticIp.findViewById(R.id.lblSave).performClick();
        app.until(() -> "192.168.50.50".equals(device(DADS_PHONE).getString("static_ip")), 10000);
        // The saving layout is still shown after the server already holds the new address.
        app.until(() -> staticIp.findViewById(R.id.layoutStaticIPSaving).isShown(), 5000);
    }

    @Test
    public void aStaticIpMustBeAFreeAddressFromTwoToNinetyNine() throws Exception {
        View details = detailsFromUsers("static-ip-rules", "Family", "Dad's phone");
        details.findViewById(R.id.rllStaticIP).performClick();
        View staticIp = shown("StaticIpFragment");
        EditText fourth = staticIp.findViewById(R.id.ip_fourth);
        staticIp.findViewById(R.id.imgEnableStaticIpSwitch).performClick();
        fourth.setText("");
        staticIp.findViewById(R.id.lblSave).performClick();
        // An empty last octet is refused before anything is sent.
        alert(app.top().getString(R.string.StaticIpEmpty)).findViewById(R.id.lblOK).performClick();
        fourth.setText("150");
        staticIp.findViewById(R.id.lblSave).performClick();
        // 150 is outside the allowed two to ninety-nine.
        alert(app.top().getString(R.string.staticip_validation)).findViewById(R.id.lblOK).performClick();
        fourth.setText("11");
        staticIp.findViewById(R.id.lblSave).performClick();
        // 11 is within range, but the address is already taken in the seeded home.
        alert("This IP address is already in use").findViewById(R.id.lblOK).performClick();
        // Turning the switch off with no static IP stored leaves nothing to save, which the
        // no_chnages_applied alert reports.
        staticIp.findViewById(R.id.imgEnableStaticIpSwitch).performClick();
        staticIp.findViewById(R.id.lblSave).performClick();
        alert(app.top().getString(R.string.no_chnages_applied));
        assertFalse(device(DADS_PHONE).getBoolean("isStaticIP"));
    }

    /**
     * The rules saved for the laptop keep their ports and protocol, and the details row then reads
     * "See rules".
     */
    @Test
    public void portForwardingRulesAreAddedWithTheirProtocol() throws Exception {
        View details = detailsFromUsers("ports", "Family", "Family laptop");
        details.findViewById(R.id.rllPortForwarding).performClick();
        View ports = shown("PortForwardingFragment");
        ports.findViewById(R.id.imgEnablePortForwardSwitch).performClick();
        ports.findViewById(R.id.lblAddRules).performClick();
        // A new rule is the next child of ll_portRules, here index 0.
        View rule = rule(ports, 0);
        ((EditText) rule.findViewById(R.id.port_external)).setText("8080");
        ((EditText) rule.findViewById(R.id.port_internal)).setText("80");
        rule.findViewById(R.id.port_protocol).performClick();
        rule.findViewById(R.id.protocol_tcp).performClick();
        ports.findViewById(R.id.lblAddRules).performClick();
        View range = rule(ports, 1);
        ((EditText) range.findViewById(R.id.port_external)).setText("9000-9010");
        // With a range as the external port, the internal field shows "Same" and the stored
        // internal range copies the external one.
        assertEquals("Same", ((TextView) range.findViewById(R.id.port_internal)).getText().toString());
        ports.findViewById(R.id.lblSave).performClick();
        app.until(() -> device("f0:18:98:4e:21:02").getBoolean("port_forwarding"), 10000);
        JSONArray rules = device("f0:18:98:4e:21:02").getJSONArray("port_forwarding_range_rules");
        // r_port_range holds the internal port and d_port_range the external one; the second rule
        // had no protocol picked and is stored as BOTH.
        assertEquals("[{\"r_port_range\":\"80\",\"d_port_range\":\"8080\",\"protocol\":\"TCP\"},"
                + "{\"r_port_range\":\"9000-9010\",\"d_port_range\":\"9000-9010\",\"protocol\":\"BOTH\"}]", rules.toString());
        View back = shown("DeviceDetailsFragment");
        app.until(() -> "See rules".equals(((TextView) back.findViewById(R.id.lblPortForwading)).getText().toString()), 10000);
    }

    @Test
    public void aPortRuleIsRemoved() throws Exception {
        String laptop = "f0:18:98:4e:21:02";
        pairedAccount("devices-ports-remove@example.com");
        // Two rules are put on the server before signing in, so the screen opens with them already
        // listed.
        AppRunner.call("POST", "edit_device", token, new JSONObject().put("device_id", router)
                .put("client_device_id", laptop).put("port_forwarding", "true").put("port_forwarding_range_rules",
                        "[{\"r_port_range\":\"22\",\"d_port_range\":\"2222\",\"protocol\":\"TCP\"},"
                                + "{\"r_port_range\":\"80\",\"d_port_range\":\"8080\",\"protocol\":\"BOTH\"}]"));
        app.signIn("devices-ports-remove@example.com", "secret123");
        View details = openFromUsers("Family", "Family laptop");
        details.findViewById(R.id.rllPortForwarding).performClick();
        View ports = shown("PortForwardingFragment");
        // Removes the first rule, the one whose internal port is 22.
        rule(ports, 0).findViewById(R.id.lblClose).performClick();
        ports.findViewById(R.id.lblSave).performClick();
        app.until(() -> device(laptop).getJSONArray("port_forwarding_range_rules").length() == 1, 10000);
        // The rule left is the second one, with external port 8080.
        assertEquals("8080", device(laptop).getJSONArray("port_forwarding_range_rules").getJSONObject(0).getString("d_port_range"));
    }

    @Test
    public void overlappingPortRulesAreRefused() throws Exception {
        View ports = portRules("ports-overlap");
        String conflict = app.top().getString(R.string.port_range_rule_conflict);
        // Each call adds one rule per external port, all with internal port 80, and expects the
        // given alert on save.
        assertRefused(ports, conflict, "8000-8100", "8050");
        assertRefused(ports, conflict, "8050", "8000-8100");
        // Ranges that only share their end port 8100 still conflict.
        assertRefused(ports, conflict, "8000-8100", "8100-8200");
        // A range that encloses the other conflicts too.
        assertRefused(ports, conflict, "8000-8100", "7000-9000");
        // Two equal single ports give their own message rather than the overlap one.
        assertRefused(ports, app.top().getString(R.string.external_port_cannot_be_same), "8080", "8080");
    }

    @Test
    public void malformedPortRulesAreRefused() throws Exception {
        View ports = portRules("ports-malformed");
        // 0 and 65536 lie just outside 1 to 65535.
        assertRefused(ports, app.top().getString(R.string.port_values_range), "0");
        assertRefused(ports, app.top().getString(R.string.port_values_range), "65536");
        assertRefused(ports, app.top().getString(R.string.port_end_should_be_greaterthan_start), "200-100");
        assertRefused(ports, app.top().getString(R.string.port_end_number_required), "200-");
        assertRefused(ports, app.top().getString(R.string.port_start_number_required), "-200");
        // More than one dash is rejected as malformed.
        assertRefused(ports, app.top().getString(R.string.enter_external_port_valid), "1-2-3");
        assertRefused(ports, app.top().getString(R.string.enter_external_port), "");

        // A rule in error also keeps another from being added.
        ports.findViewById(R.id.lblAddRules).performClick();
        ((EditText) rule(ports, 0).findViewById(R.id.port_internal)).setText("80");
        ((EditText) rule(ports, 0).findViewById(R.id.port_external)).setText("0");
        ports.findViewById(R.id.lblAddRules).performClick();
        alert(app.top().getString(R.string.port_values_range));
        // The second add was refused, so there is still only one row.
        assertEquals(1, ((ViewGroup) ports.findViewById(R.id.ll_portRules)).getChildCount());
    }

    @Test
    public void aDeviceTakesAtMostThirtyPortRules() throws Exception {
        View ports = portRules("ports-thirty");
        // The 31st tap is the one refused.
        for (int i = 0; i < 31; i++) ports.findViewById(R.id.lblAddRules).performClick();
        alert(app.top().getString(R.string.only_30_port_can_added));
        assertEquals(30, ((ViewGroup) ports.findViewById(R.id.ll_portRules)).getChildCount());
    }

    @Test
    public void intrusionMonitoringQuarantinesAThing() throws Exception {
        pairedAccount("devices-intrusion@example.com");
        app.signIn("devices-intrusion@example.com", "secret123");
        // The thermostat is opened from the dashboard's Things list rather than from the Users
        // tab.
        dashboardList(R.id.lblThings, "Thermostat").performClick();
        View details = details();
        assertEquals("Actively Monitored", ((TextView) details.findViewById(R.id.lblIntrusionDetection)).getText().toString());
        details.findViewById(R.id.rllIntrusionDetection).performClick();
        View intrusion = shown("IntrusionMonitoringFragment");
        // radioButton2 is the option that sets Quarantined on the server.
        intrusion.findViewById(R.id.radioButton2).performClick();
        app.until(() -> "Quarantined".equals(device(THERMOSTAT).getString("intrusion_monitoring")), 10000);
        View back = shown("DeviceDetailsFragment");
        app.until(() -> "Quarantined".equals(((TextView) back.findViewById(R.id.lblIntrusionDetection)).getText().toString()), 10000);
        // A quarantined device no longer shows the port forwarding row.
        assertFalse(back.findViewById(R.id.rllPortForwarding).isShown());
    }

    @Test
    public void anUnmanagedDeviceIsManagedWithATypeAndAUser() throws Exception {
        String unknown = "00:17:88:6a:52:08";
        pairedAccount("devices-new@example.com");
        app.signIn("devices-new@example.com", "secret123");
        // An unmanaged device is listed under the name it reported, not under a name the user gave
        // it.
        dashboardList(R.id.lblUnManagedDevices, "android-7f3a").performClick();
        View details = shown("DeviceDetailsFragment");
        // Instead of the usual details, the screen shows a form to pick a type and a user; the
        // form view is returned once it is shown.
        View newDevice = app.until(() -> details.findViewById(R.id.layout_new_device).isShown() ? details.findViewById(R.id.layout_new_device) : null, 10000);
        tap(app.until(() -> cell(newDevice.findViewById(R.id.rvDevices), "Phone"), 10000).findViewById(R.id.frmBg));
        tap(app.until(() -> cell(newDevice.findViewById(R.id.rvUsers), "Emma"), 10000).findViewById(R.id.frmBg));
        newDevice.findViewById(R.id.lblSave).performClick();
        // Saving both choices makes the device Managed on the server with that user and type.
        app.until(() -> "Managed".equals(device(unknown).getString("category")), 10000);
        assertEquals("user_2", device(unknown).getString("user_id"));
        assertEquals("Phone", device(unknown).getString("device_type"));
        // The usual details replace the form once the device is managed.
        app.until(() -> details.findViewById(R.id.scrMain).isShown(), 10000);
        List<String> texts = AppRunner.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("Emma") && texts.contains("Phone"));
    }

    // ---------------------------------------------------------------------------------------------

    /** A new paired account with a router of its own, whose home starts as the seed. */
    void pairedAccount(String email) throws Exception {
        // The router id is the same constant for every account; the token is what picks the
        // account in requests.
        token = AppRunner.pairedAccount(email, "secret123");
        router = AppRunner.ROUTER_ID;
    }

    /** Opens a device list of the dashboard; returns the item of that device. */
    View dashboardList(int label, String device) {
        // Goes to the Home tab first so that the list label can be found on the dashboard.
        app.top().findViewById(R.id.lnrHome).performClick();
        app.until(() -> app.top().<View>findViewById(label), 10000).performClick();
        View list = shown("DeviceListFragment");
        // Returns the row's frmBg, the view that takes the tap; the caller performs the click.
        return app.until(() -> cell(list.findViewById(R.id.rvDevices), device), 10000).findViewById(R.id.frmBg);
    }

    /** A new paired account signs in; returns its device details screen, opened from the Users tab. */
    View detailsFromUsers(String name, String user, String device) throws Exception {
        // Building the email from the test's name keeps each test's account apart.
        String email = "devices-" + name + "@example.com";
        pairedAccount(email);
        app.signIn(email, "secret123");
        return openFromUsers(user, device);
    }

    View openFromUsers(String user, String device) {
        app.top().findViewById(R.id.lnrUsers).performClick();
        // The wait ends once the device list has rows or the no-devices label shows, which means
        // the users have loaded; the user's row is then scrolled into view.
        View userRow = app.until(() -> ((ViewGroup) app.top().findViewById(R.id.rvDeviceList)).getChildCount() > 0
                || app.top().findViewById(R.id.lblNoDevices).isShown() ? scrollTo(app.top().findViewById(R.id.rvUserList), user) : null, 10000);
        // The first user, or the one shown last, is selected; tapping a selected user would open its details.
        if (cell(app.top().findViewById(R.id.rvDeviceList), device) == null) userRow.findViewById(R.id.frmBg).performClick();
        // Taps the device's row to open its details.
        app.until(() -> cell(app.top().findViewById(R.id.rvDeviceList), device), 10000).findViewById(R.id.frmBg).performClick();
        return details();
    }

    View details() {
        // The fragment resumes before its data arrives, so the wait below also requires the main
        // view and a non-empty name.
        View details = shown("DeviceDetailsFragment");
        app.until(() -> details.findViewById(R.id.scrMain).isShown()
                && ((TextView) details.findViewById(R.id.lblDeviceNameDetails)).length() > 0, 10000);
        return details;
    }

    View portRules(String name) throws Exception {
        // Port rules are tested on the laptop of the Family user.
        View details = detailsFromUsers(name, "Family", "Family laptop");
        details.findViewById(R.id.rllPortForwarding).performClick();
        View ports = shown("PortForwardingFragment");
        // The switch is turned on so rules can be added.
        ports.findViewById(R.id.imgEnablePortForwardSwitch).performClick();
        return ports;
    }

    /** Fills one rule per external port (internal port 80), saves, and expects the alert; then clears the rules. */
    void assertRefused(View ports, String message, String... external) throws Exception {
        // Rule index i matches the loop index, which assumes the list was empty before; the
        // clearing at the end keeps it empty for the next call.
        for (int i = 0; i < external.length; i++) {
            ports.findViewById(R.id.lblAddRules).performClick();
            View rule = rule(ports, i);
            ((EditText) rule.findViewById(R.id.port_internal)).setText("80");
            ((EditText) rule.findViewById(R.id.port_external)).setText(external[i]);
        }
        ports.findViewById(R.id.lblSave).performClick();
        alert(message).findViewById(R.id.lblOK).performClick();
        ViewGroup rules = ports.findViewById(R.id.ll_portRules);
        while (rules.getChildCount() > 0) rules.getChildAt(0).findViewById(R.id.lblClose).performClick();
        // Nothing was saved, so port forwarding is still off on the server.
        assertFalse(device("f0:18:98:4e:21:02").getBoolean("port_forwarding"));
    }

    View rule(View ports, int index) {
        // Returns null when the index is past the last rule.
        return ((ViewGroup) ports.findViewById(R.id.ll_portRules)).getChildAt(index);
    }

    /** Taps the view and lets the main thread handle what the tap posted. */
    static void tap(View view) {
        view.performClick();
        // Without idling, work the click posted to the main looper would not have run when the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the fragment with this tag once it is resumed. */
    View shown(String tag) {
        return app.until(() -> {
            Fragment f = app.top().getFragmentManager().findFragmentByTag(tag);
            // Returns null until the fragment exists, is resumed and has a view, which keeps
            // app.until waiting.
            return f != null && f.isResumed() && f.getView() != null ? f.getView() : null;
        }, 10000);
    }

    /** Scrolls the list until an item that shows this text is shown; returns that item. */
    static View scrollTo(RecyclerView list, String text) {
        // Stops as soon as the text is found, or after every position has been scrolled to once.
        for (int i = 0; i < list.getAdapter().getItemCount() && cell(list, text) == null; i++) {
            list.scrollToPosition(i);
            // Runs the layout so the scrolled-to rows become children of the list.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return cell(list, text);
    }

    /** The shown item of a RecyclerView that shows this text. */
    static View cell(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        // Only rows the list currently has as children are searched, so an off-screen row gives
        // null; the first match wins.
        for (int i = 0; i < group.getChildCount(); i++)
            if (AppRunner.visibleTexts(group.getChildAt(i)).contains(text)) return group.getChildAt(i);
        return null;
    }

    /** The shown alert or confirmation with this message. */
    Dialog alert(String message) {
        // Matches a dialog whose lblHeader view shows the message.
        return app.until(() -> AppRunner.dialog(R.id.lblHeader, message), 10000);
    }

    Dialog threeButtons() {
        // Matches the pause dialog by its in-5-minutes button; a null message means any message is
        // accepted.
        return app.until(() -> AppRunner.dialog(R.id.lblIn5Minutes, null), 10000);
    }

    /** Taps a row of the details, which opens the device's edit on its list (titled title), picks choice there and saves. */
    void chooseFromDetails(View details, int row, String title, int list, String choice) {
        details.findViewById(row).performClick();
        View edit = shown("DeviceSettingsFragment");
        // The title checks which list the row opened.
        assertTrue(AppRunner.visibleTexts(edit).contains(title));
        tap(cell(edit.findViewById(list), choice).findViewById(R.id.frmBg));
        edit.findViewById(R.id.lblSave).performClick();
    }

    /** The device as the stand-in now holds it. */
    JSONObject device(String mac) throws Exception {
        // Reads the device's current record from the server, independently of what the app shows.
        return AppRunner.get("get_device_details/" + router + "/" + mac, token).getJSONObject("data");
    }
}
