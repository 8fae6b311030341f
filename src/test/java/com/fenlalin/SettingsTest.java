/*
 * Robolectric tests drive the app's settings screens end to end and check both what the screen
 * shows and what the local ApiServer stores afterwards. Each test first calls openSettings or
 * openWifi. Those helpers set the shared fields email, token, router and app: they pair a fresh
 * account with a router, sign it in through a new AppRunner and open the Settings tab. The test
 * then taps rows to open a screen, types into its views, taps Save or OK, and reads the server's
 * state back over HTTP with get. Waits go through app.until with a limit in milliseconds, and its
 * result is used as the awaited value. The lambdas passed to it return null or false while the
 * condition is not yet met. Every view lookup goes to app.top(), so all helpers depend on
 * signInToSettings having run.
 */
package com.fenlalin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.standin.ApiServer;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JUnit builds a new instance for each test, so the fields below start empty and are filled by the
 * helpers at the start of every test.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Used to create and sign in every account, and as the correct current password in the
     * password tests; the failed-change test later proves it still signs in.
     */
    static final String PASSWORD = "secret123";

    /**
     * Null until signInToSettings runs, so view, text, tap and string throw a NullPointerException
     * if called before openSettings or openWifi.
     */
    AppRunner app;
    /**
     * The token is sent raw as the Authorization header by get, and router is the id placed in
     * each REST path; the log-out test swaps in the app's own stored token.
     */
    String email, token, router;

    //region the tab

    @Test
    public void myFenlalinOpensToShowTheRouterAndVersions() throws Exception {
        // The row toggles an expandable section: the first tap shows it with the router id and
        // versions filled in, and the second tap hides it again.
        openSettings("settings-tab@example.com");
        tap(R.id.rytMyFenlalin);
        assertTrue(view(R.id.elnrMyFenlalin).isShown());
        assertEquals(router, text(R.id.lblDeviceId));
        assertEquals("1.0.55.10", text(R.id.lblSoftwareVersion));
        assertEquals("1.0", text(R.id.lblAppVersion));
        tap(R.id.rytMyFenlalin);
        assertFalse(view(R.id.elnrMyFenlalin).isShown());
    }

    //endregion

    //region Wi-Fi

    @Test
    public void wifiSavesANewNetworkName() throws Exception {
        openWifi("settings-wifi@example.com", null);
        type(R.id.txtPriNetName, "Maple-Net");
        tap(R.id.lblSave);
        // The label's text is read only while it is visible; the lambda returns null until then,
        // so until keeps waiting for the save to start.
        assertEquals("Saving WiFi Settings", app.until(() -> view(R.id.lblWiFiSaving).isShown() ? text(R.id.lblWiFiSaving) : null, 5000));
        // Saving runs in the background, so the server is polled with wifiOn until the new name
        // arrives instead of being read once.
        JSONObject wifi = app.until(() -> wifiOn("primary-network", "Maple-Net"), 10000);
        // Only the primary name was edited, so the guest network and band steering must reach the
        // server unchanged.
        assertEquals("Fenlalin-Guest", wifi.getJSONObject("guest-network").getString("ssid"));
        assertTrue(wifi.getJSONObject("wifi_band_steering").getBoolean("enabled"));
    }

    @Test
    public void wifiSavesWhenTheSoftwareVersionIsTooShortToRead() throws Exception {
        // The firmware is given as a version with a single part; the save must still go through
        // and leave the guest network as it was.
        openWifi("settings-wifi-short-version@example.com", "55");
        type(R.id.txtPriNetName, "Maple-Net");
        tap(R.id.lblSave);
        JSONObject wifi = app.until(() -> wifiOn("primary-network", "Maple-Net"), 10000);
        assertEquals("Fenlalin-Guest", wifi.getJSONObject("guest-network").getString("ssid"));
    }

    @Test
    public void wifiBandSteeringOffSplitsTheBandsAfterAWarning() throws Exception {
        openWifi("settings-band@example.com", null);
        // Turning band steering off splits the primary network into one field per band, each
        // prefilled with the home name plus a band suffix.
        tap(R.id.imgAutoBandSwitch);
        assertEquals("Fenlalin-Home-2.4GHz", text(R.id.txtPri2GHzNetName));
        assertEquals("Fenlalin-Home-5GHz", text(R.id.txtPri5GHzNetName));
        tap(R.id.lblSave);
        // The warning comes on Save and the settings are sent only after OK; the server then holds
        // separate primary-2.4 and primary-5.0 entries with steering disabled.
        assertEquals(string(R.string.band_steering_alert), alert());
        tapDialog(R.id.lblOK);
        JSONObject wifi = app.until(() -> wifiOn("primary-5.0", "Fenlalin-Home-5GHz"), 10000);
        assertEquals("Fenlalin-Home-2.4GHz", wifi.getJSONObject("primary-2.4").getString("ssid"));
        assertFalse(wifi.getJSONObject("wifi_band_steering").getBoolean("enabled"));
    }

    @Test
    public void wifiChecksNamesAndPasswordsBeforeSaving() throws Exception {
        // Each input is chosen to pass the earlier checks and fail the next one, so the expected
        // alerts come in this order: a one-letter name, a name equal to the guest network's, a
        // short password, then a password the message says must differ from the guest's.
        openWifi("settings-wifi-rules@example.com", null);
        type(R.id.txtPriNetName, "A");
        assertEquals(string(R.string.WifiPrimarySSIDValidation), saveAndDismiss());
        type(R.id.txtPriNetName, "Fenlalin-Guest");
        assertEquals(string(R.string.please_use_different_ssids_for_primary_and_guest_networks), saveAndDismiss());
        type(R.id.txtPriNetName, "Fenlalin-Home");
        type(R.id.txtPriNetPass, "short");
        assertEquals(string(R.string.WifiPrimaryPasswordValidation), saveAndDismiss());
        type(R.id.txtPriNetPass, "welcome-guest");
        assertEquals(string(R.string.please_use_different_passwords_for_primary_and_guest_networks), saveAndDismiss());
        type(R.id.txtPriNetPass, "maple-garden-42");
        // Once the name and password match what the router already holds, Save reports no changes,
        // and the server keeps its primary name.
        assertEquals(string(R.string.no_chnages_applied), saveAndDismiss());
        assertEquals("Fenlalin-Home", get("wifi_settings").getJSONObject("data").getJSONObject("wifi_settings")
                .getJSONObject("primary-network").getString("ssid"));
    }

    @Test
    public void bandSteeringOnOlderFirmwareOffersTheUpdate() throws Exception {
        // This firmware is too old for band steering, so tapping the switch opens a dialog instead
        // of toggling.
        openWifi("settings-old-fw@example.com", "1.0.54.20");
        tap(R.id.imgAutoBandSwitch);
        Dialog fw = AppRunner.dialog(R.id.lblMessage, null);
        assertEquals(string(R.string.feature_requires_fw_update), ((TextView) fw.findViewById(R.id.lblMessage)).getText().toString());
        // The tag still reads on, showing the switch kept its state while the dialog is up.
        assertEquals("on", view(R.id.imgAutoBandSwitch).getTag());
        TextView updateNow = fw.findViewById(R.id.lblIn15Minutes);
        assertEquals("Update Now", updateNow.getText().toString());
        // The dialog's Update Now button forces a firmware update; the server's
        // fw_download_in_progress flag confirms the request arrived before OK is tapped.
        updateNow.performClick();
        assertEquals(string(R.string.helpers_update_started), alert());
        assertTrue(get("fw_update_force").getJSONObject("data").getBoolean("fw_download_in_progress"));
        tapDialog(R.id.lblOK);
        // After OK the app is back on Settings; reopening Wi-Fi shows that the switch now only
        // reports the running download.
        app.until(() -> shown("SettingsFragment"), 5000);
        // While the update runs, the switch only says so.
        openScreen(R.id.rytWifiSettings, "WifiSettingsFragment");
        // A non-empty name field means the settings have loaded, so the tap below hits a ready
        // screen.
        app.until(() -> text(R.id.txtPriNetName).length() > 0, 10000);
        tap(R.id.imgAutoBandSwitch);
        assertEquals(string(R.string.fw_update_download_in_progress), alert());
    }

    @Test
    public void bandSteeringOnFirmwareBefore54_04LeadsToSupport() throws Exception {
        // Firmware this old gets the same dialog, but its second button offers customer support
        // instead of an update.
        openWifi("settings-older-fw@example.com", "1.0.53.90");
        tap(R.id.imgAutoBandSwitch);
        TextView contact = AppRunner.dialog(R.id.lblIn15Minutes, null).findViewById(R.id.lblIn15Minutes);
        assertEquals("Contact customer support", contact.getText().toString());
        contact.performClick();
        app.until(() -> shown("CustomerSupportFragment"), 5000);
        // The support form opens with the firmware message already placed in its subject.
        assertEquals(string(R.string.feature_requires_fw_update), text(R.id.txtSubject));
    }

    @Test
    public void leavingWifiWithUnsavedChangesAsksFirst() throws Exception {
        openWifi("settings-wifi-leave@example.com", null);
        // An unsaved edit to the guest name makes the back arrow ask before leaving.
        type(R.id.txtGuestNetName, "Visitors");
        tap(R.id.frmBackArrow);
        assertEquals(string(R.string.save_changes), alert());
        // Cancel leaves without saving, so the server must still hold the old guest name.
        tapDialog(R.id.lblCancel);
        app.until(() -> shown("SettingsFragment"), 5000);
        assertEquals("Fenlalin-Guest", get("wifi_settings").getJSONObject("data").getJSONObject("wifi_settings")
                .getJSONObject("guest-network").getString("ssid"));
    }

    //endregion

    //region LED

    @Test
    public void ledNightTimesAreSetOnTheClock() throws Exception {
        openSettings("settings-led@example.com");
        openScreen(R.id.rytFenlalinLED, "FenlalinLEDFragment");
        // The clock's start time comes from the server, so the test waits until it shows before
        // reading the span.
        app.until(() -> "10:00 PM".equals(text(R.id.lblClockStartTime)), 10000);
        assertEquals("09:00 Hrs", text(R.id.lblTimeHour));
        // The start thumb sits at ten o'clock; drag it round to eleven.
        drag(view(R.id.csrTime), 210, 240);
        // With the end fixed at 7:00 AM, moving the start one hour later shortens the span from
        // 09:00 to 08:00 Hrs.
        assertEquals("11:00 PM", text(R.id.lblClockStartTime));
        assertEquals("08:00 Hrs", text(R.id.lblTimeHour));
        tap(R.id.lblSave);
        assertEquals("Fenlalin LED settings saved", alert());
        // The server is read while the saved alert is still up, since the alert appears only after
        // the save has been answered.
        JSONObject led = get("led").getJSONObject("data").getJSONObject("night_time_led_settings");
        assertEquals("11:00 PM", led.getString("start_time"));
        assertEquals("7:00 AM", led.getString("end_time"));
        assertTrue(led.getBoolean("enabled"));
        tapDialog(R.id.lblOK);
        app.until(() -> shown("SettingsFragment"), 5000);
    }

    @Test
    public void ledNightModeTurnsOff() throws Exception {
        openSettings("settings-led-off@example.com");
        openScreen(R.id.rytFenlalinLED, "FenlalinLEDFragment");
        app.until(() -> view(R.id.view_led_clock).isShown(), 10000);
        // Turning night mode off hides the clock, and the saved settings carry enabled false.
        tap(R.id.imgEnableFenlalinLEDSwitch);
        assertFalse(view(R.id.view_led_clock).isShown());
        tap(R.id.lblSave);
        assertEquals("Fenlalin LED settings saved", alert());
        assertFalse(get("led").getJSONObject("data").getJSONObject("night_time_led_settings").getBoolean("enabled"));
    }

    @Test
    public void ledTimesOnARouterTooOldForThemOfferTheFirmwareUpdate() throws Exception {
        openSettings("settings-led-old-fw@example.com");
        openScreen(R.id.rytFenlalinLED, "FenlalinLEDFragment");
        app.until(() -> view(R.id.view_led_clock).isShown(), 10000);
        // The firmware is lowered after the screen has loaded, so the version check only triggers
        // when Save is answered.
        ApiServer.routerFirmware(router, "1.0.53.90");
        tap(R.id.imgEnableFenlalinLEDSwitch);
        tap(R.id.lblSave);
        // the answer's message under it, and the offer to update the router's software
        assertEquals("This feature needs Fenlalin software 1.0.54.00 or newer. Please update your Fenlalin.", updateOffer());
    }

    @Test
    public void ledSettingsOfARouterTooOldForThemGoBackToSettingsWithTheFirmwareUpdateOffer() throws Exception {
        openSettings("settings-led-old-router@example.com");
        // Here the firmware is lowered before the row is tapped, so the check fires on opening:
        // the offer appears and the app stays on Settings.
        ApiServer.routerFirmware(router, "1.0.53.41");
        tap(R.id.rytFenlalinLED);
        assertEquals("This feature needs Fenlalin software 1.0.54.00 or newer. Please update your Fenlalin.", updateOffer());
        app.until(() -> shown("SettingsFragment"), 5000);
    }

    //endregion

    //region DNS and LAN

    @Test
    public void manualDnsIsSaved() throws Exception {
        openSettings("settings-dns@example.com");
        openScreen(R.id.rytFenlalinDNS, "FenlalinDNSFragment");
        // The switch turns manual DNS on, which is what makes the two address fields part of the
        // save.
        tap(R.id.imgEnableFenlalinDNSSwitch);
        type(R.id.txtPrimaryDNS, "1.1.1.1");
        type(R.id.txtSecondaryDNS, "9.9.9.9");
        tap(R.id.lblSave);
        // The label's text is polled until it matches, then returned for the assertion.
        assertEquals("Applying DNS settings", app.until(() -> text(R.id.lblDNSSaving).equals("Applying DNS settings") ? text(R.id.lblDNSSaving) : null, 5000));
        JSONObject dns = get("dns").getJSONObject("data").getJSONObject("dns_settings");
        assertTrue(dns.getBoolean("manual_dns"));
        assertEquals("1.1.1.1", dns.getString("primary_dns"));
        assertEquals("9.9.9.9", dns.getString("secondary_dns"));
    }

    @Test
    public void manualDnsNeedsValidDistinctAddresses() throws Exception {
        openSettings("settings-dns-rules@example.com");
        openScreen(R.id.rytFenlalinDNS, "FenlalinDNSFragment");
        tap(R.id.imgEnableFenlalinDNSSwitch);
        // Order of failures: empty primary, then a secondary with an octet above 255.
        assertEquals("Please enter Primary DNS", saveAndDismiss());
        type(R.id.txtPrimaryDNS, "1.1.1.1");
        type(R.id.txtSecondaryDNS, "9.9.9.999");
        assertEquals("Please enter valid Secondary DNS", saveAndDismiss());
        type(R.id.txtSecondaryDNS, "001.1.1.1");
        assertEquals("Primary and Secondary DNS addresses cannot be same, please check and re-enter.", saveAndDismiss());
        // Turning manual DNS back off leaves nothing changed, and the server keeps manual_dns
        // false.
        tap(R.id.imgEnableFenlalinDNSSwitch);
        assertEquals(string(R.string.no_chnages_applied), saveAndDismiss());
        assertFalse(get("dns").getJSONObject("data").getJSONObject("dns_settings").getBoolean("manual_dns"));
    }

    @Test
    public void lanAddressAndDnsRebindAreSavedAfterAWarning() throws Exception {
        openSettings("settings-lan@example.com");
        openScreen(R.id.rytFenlalinSubnetIPAddress, "FenlalinLANSettingsFragment");
        // The screen fills its fields from the server, so the test waits for the current router
        // address before editing it.
        app.until(() -> text(R.id.ip_fourth).equals("192.168.50.1"), 10000);
        type(R.id.ip_fourth, "192.168.60.1");
        tap(R.id.imgEnableFenlalinDNSRebind);
        tap(R.id.lblSave);
        // Changing the LAN address warns first; after OK the saving layout appears, and the server
        // is polled until the new subnet lands.
        assertEquals(string(R.string.lan_ip_change_alert), alert());
        tapDialog(R.id.lblOK);
        app.until(() -> view(R.id.layoutDNSSaving).isShown(), 5000);
        JSONObject lan = app.until(() -> {
            JSONObject data = get("lan_settings").getJSONObject("data");
            return data.getJSONObject("lan_subnet_settings").getString("subnet_ip").equals("192.168.60.1") ? data : null;
        }, 10000);
        assertEquals("192.168.60.1", lan.getJSONObject("lan_subnet_settings").getString("subnet_ip"));
        // The mask was not touched and must stay as it was; the single tap on the rebind switch
        // reaches the server as enable false.
        assertEquals("255.255.255.0", lan.getJSONObject("lan_subnet_settings").getString("subnet_mask"));
        assertFalse(lan.getJSONObject("dns_rebind").getBoolean("enable"));
    }

    @Test
    public void lanAddressMustBePrivateAndTheMaskNoPublicServer() throws Exception {
        openSettings("settings-lan-rules@example.com");
        openScreen(R.id.rytFenlalinSubnetIPAddress, "FenlalinLANSettingsFragment");
        app.until(() -> text(R.id.ip_fourth).equals("192.168.50.1"), 10000);
        // Failures in order: an empty address, an address outside the listed private ranges, a
        // mask equal to a known public DNS server, and a manual primary DNS equal to the WAN
        // address.
        type(R.id.ip_fourth, "");
        assertEquals("Please enter IP address", saveAndDismiss());
        type(R.id.ip_fourth, "11.0.0.1");
        assertTrue(saveAndDismiss().startsWith("Please select Router address from the ranges shown below"));
        type(R.id.ip_fourth, "10.0.0.1");
        type(R.id.ip_subnetMask, "8.8.8.8");
        assertEquals("This IP address is used by a known public DNS server. Please input a different Subnet Mask address", saveAndDismiss());
        type(R.id.ip_subnetMask, "255.255.255.0");
        tap(R.id.imgEnableFenlalinDNSSwitch);
        type(R.id.txtPrimaryDNS, "203.0.113.45");
        assertEquals("Primary DNS and WAN IP addresses cannot be same, please check and re-enter.", saveAndDismiss());
        // No step passed validation, so the server still holds the original router address.
        assertEquals("192.168.50.1", get("lan_settings").getJSONObject("data").getJSONObject("lan_subnet_settings").getString("subnet_ip"));
    }

    @Test
    public void aNarrowerMaskAloneIsSaved() throws Exception {
        openSettings("settings-lan-mask@example.com");
        openScreen(R.id.rytFenlalinSubnetIPAddress, "FenlalinLANSettingsFragment");
        app.until(() -> text(R.id.ip_fourth).equals("192.168.50.1"), 10000);
        // Only the mask changes, and no alert is dismissed here; the server is polled until the
        // narrower mask is stored.
        type(R.id.ip_subnetMask, "255.255.255.248");
        tap(R.id.lblSave);
        app.until(() -> get("lan_settings").getJSONObject("data").getJSONObject("lan_subnet_settings").getString("subnet_mask").equals("255.255.255.248"), 10000);
    }

    //endregion

    //region account

    @Test
    public void passwordIsChanged() throws Exception {
        openSettings("settings-password@example.com");
        openScreen(R.id.rytChangePassword, "ChangePasswordFragment");
        type(R.id.txtCurrentPassword, PASSWORD);
        type(R.id.txtPassword, "newpass99");
        type(R.id.txtConfirmPassword, "newpass99");
        tap(R.id.lblChangePassword);
        assertEquals(string(R.string.password_changed_successfully), alert());
        tapDialog(R.id.lblOK);
        app.until(() -> shown("SettingsFragment"), 5000);
        // The new password is checked by signing in on the server directly, not through the app.
        assertEquals("ok", signInOnServer("newpass99").getString("status"));
    }

    @Test
    public void passwordChangeChecksTheCurrentAndTheNewOnes() throws Exception {
        openSettings("settings-password-rules@example.com");
        openScreen(R.id.rytChangePassword, "ChangePasswordFragment");
        // Failures in order: a wrong current password, a new password of three characters, then a
        // confirmation that differs by one character.
        type(R.id.txtCurrentPassword, "not-mine");
        type(R.id.txtPassword, "newpass99");
        type(R.id.txtConfirmPassword, "newpass99");
        assertEquals(string(R.string.CurrentPasswordMismatch), tapAndDismiss(R.id.lblChangePassword));
        type(R.id.txtCurrentPassword, PASSWORD);
        type(R.id.txtPassword, "abc");
        assertEquals(string(R.string.password_should_be_6_to_32_characters), tapAndDismiss(R.id.lblChangePassword));
        type(R.id.txtPassword, "newpass99");
        type(R.id.txtConfirmPassword, "newpass98");
        assertEquals(string(R.string.please_enter_valid_password_and_confirm_password), tapAndDismiss(R.id.lblChangePassword));
        // None of the attempts was saved, so the original password still signs in.
        assertEquals("ok", signInOnServer(PASSWORD).getString("status"));
    }

    @Test
    public void logOutEndsTheSessionAndWipesThePhone() throws Exception {
        openSettings("settings-logout@example.com");
        // The token is read before logging out because logout clears it from the preferences.
        String appToken = ApplicationPreferences.getToken(app.top());
        assertTrue(cachedRows() > 0);
        tap(R.id.rytLogout);
        assertEquals(string(R.string.logoutConfirmation), alert());
        tapDialog(R.id.lblOK);
        // The wait ends only when MainActivity is on top and its log-in view is visible, meaning
        // the app has returned to the start.
        Activity main = app.until(() -> app.top() instanceof MainActivity && view(R.id.lblLogIn).isShown() ? app.top() : null, 10000);
        assertEquals("", ApplicationPreferences.getToken(main));
        assertEquals(0, cachedRows());
        // Reusing the token from before the logout proves the server ended that session: the
        // dashboard answers with error code 104.
        token = appToken;
        assertEquals("104", get("dashboard").getString("custom_error_code"));
    }

    @Test
    public void unpairLetsTheRouterGoAndWipesThePhone() throws Exception {
        openSettings("settings-unpair@example.com");
        assertTrue(cachedRows() > 0);
        tap(R.id.rytUnpairFenlalin);
        assertEquals(string(R.string.settings_unpair_confirmation), alert());
        tapDialog(R.id.lblOK);
        // Unpairing ends on the same start screen, with the stored device id emptied and the
        // offline cache cleared.
        Activity main = app.until(() -> app.top() instanceof MainActivity && view(R.id.lblLogIn).isShown() ? app.top() : null, 10000);
        assertEquals("", ApplicationPreferences.getDeviceID(main));
        assertEquals(0, cachedRows());
        // The server no longer links a router to the account.
        assertEquals("No Fenlalin is paired with this account", get("dashboard").getString("message"));
    }

    //endregion

    //region help

    @Test
    public void supportRequestIsFiledWithTheRouterDetails() throws Exception {
        openSettings("settings-support@example.com");
        openScreen(R.id.rytContactSupport, "CustomerSupportListFragment");
        tap(R.id.rytOtherIssues);
        app.until(() -> shown("CustomerSupportFragment"), 5000);
        type(R.id.txtSubject, "Router light blinks red");
        type(R.id.txtDescription, "Since this morning");
        type(R.id.txtPhoneNumber, "555-0100");
        tap(R.id.lblSubmit);
        assertEquals("Your support request is sent. Customer support will contact you to resolve your request.",
                app.until(() -> view(R.id.llStatus).isShown() ? text(R.id.lblStatusMsg) : null, 10000));
        // The filed request is read from the app's files directory, in folder 1 under
        // supportRequests.
        JSONObject request = new JSONObject(new String(Files.readAllBytes(new File(supportRequests(), "1/request.json").toPath()), "UTF-8"));
        assertEquals("Router light blinks red", request.getString("subject"));
        assertEquals("Parent", request.getString("requester_name"));
        // The description is the typed text followed by a blank line and the router details, so
        // the router id is checked right after it.
        assertTrue(request.getString("description"), request.getString("description").startsWith("Since this morning\n\nDeviceId : " + router));
        assertTrue(request.getString("description"), request.getString("description").contains("Phone number : 555-0100"));
        tap(R.id.lblStatusOK);
        app.until(() -> shown("CustomerSupportListFragment"), 5000);
    }

    @Test
    public void appLogsGoToSupportAndTheRouterLogToTheServer() throws Exception {
        openSettings("settings-logs@example.com");
        openScreen(R.id.rytContactSupport, "CustomerSupportListFragment");
        tap(R.id.rytSendLogs);
        app.until(() -> shown("CustomerSupportFragment"), 5000);
        assertEquals("Fenlalin app log", text(R.id.txtSubject));
        tap(R.id.lblSubmit);
        assertEquals("Application log is successfully uploaded.",
                app.until(() -> view(R.id.llStatus).isShown() ? text(R.id.lblStatusMsg) : null, 10000));
        // The app log is filed in the same first request folder, while the router's own log goes
        // to the server, which is polled for it.
        File filed = new File(supportRequests(), "1");
        assertTrue(new File(filed, "logs.txt").isFile());
        assertTrue(app.until(() -> ApiServer.lastLogUpload(router).length() > 0, 5000));
    }

    @Test
    public void supportRequestNeedsASubject() throws Exception {
        openSettings("settings-support-rules@example.com");
        openScreen(R.id.rytContactSupport, "CustomerSupportListFragment");
        tap(R.id.rytOtherIssues);
        app.until(() -> shown("CustomerSupportFragment"), 5000);
        type(R.id.txtDescription, "No subject");
        assertEquals("Please enter subject", tapAndDismiss(R.id.lblSubmit));
        // A failed validation files nothing, so the requests directory is never created.
        assertFalse(supportRequests().exists());
    }

    @Test
    public void giftSharesThePromoCode() throws Exception {
        openSettings("settings-gift@example.com");
        openScreen(R.id.rytGift, "GiftADiscountFragment");
        // The code is shown on the screen; only its prefix is fixed, so the full value is read
        // from the label.
        String code = text(R.id.lblPromoCode);
        assertTrue(code, code.startsWith("FEN-"));
        tap(R.id.lblGiftFriends);
        // Robolectric records the started activity: a chooser wrapping an ACTION_SEND whose text
        // is the share string followed by the code.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(string(R.string.shareFenlalinPromoCode) + code, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoListOpensTheChosenVideo() throws Exception {
        openSettings("settings-videos@example.com");
        openScreen(R.id.rytWatchVideo, "WatchVideoListFragment");
        RecyclerView list = (RecyclerView) view(R.id.rvWatchVideosList);
        // The list fills in asynchronously; the test waits for three rows and then uses the
        // second.
        app.until(() -> list.getChildCount() == 3, 10000);
        View second = list.getChildAt(1);
        assertEquals("Adding users and their devices", ((TextView) second.findViewById(R.id.lblVideoName)).getText().toString());
        // The tap goes to the row's background view, which opens the video's address with
        // ACTION_VIEW.
        second.findViewById(R.id.frmBg).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://videos.fenlalin.example/users", open.getDataString());
    }

    @Test
    public void privacyPolicyShowsTheBundledPage() throws Exception {
        openSettings("settings-privacy@example.com");
        openScreen(R.id.rytPrivacyPolicy, "PrivacyPolicyFragment");
        WebView web = (WebView) view(R.id.viewWeb);
        assertEquals("file:///android_asset/htmls/privacy.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = app.top().getAssets().open("htmls/privacy.html")) {
            // Reading the asset proves the page is bundled with the app and not fetched.
            assertTrue(new java.util.Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Privacy policy"));
        }
        // Robolectric's WebView renders nothing and reports no progress, so the loader stays up
        // until the page's progress is reported as a WebView would.
        Fragment loader = app.top().getFragmentManager().findFragmentByTag("IntermediateProgressLoading");
        // The loader is a DialogFragment, and its dialog is still showing while no progress has
        // been reported.
        assertTrue(((android.app.DialogFragment) loader).getDialog().isShowing());
        // Reporting 100 percent progress is what lets the screen remove the loader.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        app.until(() -> !loader.isAdded(), 5000);
        tap(R.id.lblPrivacyOk);
        app.until(() -> shown("SettingsFragment"), 5000);
    }

    @Test
    public void connectARepeaterOpensTheMeshSetup() throws Exception {
        openSettings("settings-repeater@example.com");
        View mesh = openScreen(R.id.rytConnectWithRepeater, "MeshQrCodeSetupFragment");
        // The list of visible texts is passed as the failure message so a missing label shows what
        // was on screen.
        assertTrue(AppRunner.visibleTexts(mesh).toString(), AppRunner.visibleTexts(mesh).contains("Scan code"));
    }

    //endregion

    //region helpers

    /** A verified account with a router of its own (a fresh seed home), signed in, on the Settings tab. */
    void openSettings(String email) throws Exception {
        // Sets email before pairRouter, since pairing creates the account under it.
        this.email = email;
        pairRouter();
        signInToSettings();
    }

    void pairRouter() throws Exception {
        // pairedAccount returns the session token; every account here is paired with the same
        // ROUTER_ID.
        token = AppRunner.pairedAccount(email, PASSWORD);
        router = AppRunner.ROUTER_ID;
    }

    void signInToSettings() {
        // A new AppRunner for each sign-in; the activity's toString is the failure message if
        // sign-in lands anywhere but HomeActivity.
        app = new AppRunner();
        Activity home = app.signIn(email, PASSWORD);
        assertTrue(home.toString(), home instanceof HomeActivity);
        home.findViewById(R.id.lnrSettings).performClick();
        app.until(() -> shown("SettingsFragment"), 5000);
    }

    /** Opens the Wi-Fi screen of a router that runs the given firmware (null: the seed's 1.0.55.10). */
    void openWifi(String email, String firmware) throws Exception {
        this.email = email;
        pairRouter();
        // The firmware is set before sign-in, so the app reads the version from the server when
        // the Wi-Fi screen opens.
        if (firmware != null) ApiServer.routerFirmware(router, firmware);
        signInToSettings();
        openScreen(R.id.rytWifiSettings, "WifiSettingsFragment");
        // Returns only once the saved primary name has loaded, so tests can edit the form straight
        // away.
        app.until(() -> text(R.id.txtPriNetName).equals("Fenlalin-Home"), 10000);
    }

    /** The fragment under the tag when it is on screen, or null. */
    Fragment shown(String tag) {
        Fragment f = app.top().getFragmentManager().findFragmentByTag(tag);
        // The fragment must be resumed and visible, so one kept in the back stack or being removed
        // does not count; null keeps until waiting.
        return f != null && f.isResumed() && f.getView() != null && f.getView().isShown() ? f : null;
    }

    /** Taps a row and waits for the screen it opens. */
    View openScreen(int row, String tag) {
        tap(row);
        // until returns the fragment it waited for, whose root view the caller can search.
        return app.until(() -> shown(tag), 5000).getView();
    }

    View view(int id) {
        // Searches only the top activity's views, so views inside dialogs are reached through
        // AppRunner's dialog helpers instead.
        return app.top().findViewById(id);
    }

    String text(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) view(id)).getText().toString();
    }

    void tap(int id) {
        view(id).performClick();
        // Idling the main looper runs the work the click posted before the next assertion looks at
        // the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    String string(int id) {
        return app.top().getString(id);
    }

    /** Waits for a dialog and returns its message. */
    String alert() {
        // Waits up to ten seconds for AppRunner to find an alert and read its text.
        return app.until(AppRunner::alertText, 10000);
    }

    /** Waits for the offer to update the router's software and returns its message. */
    String updateOffer() {
        // The update offer is the dialog whose OK button carries the update-now text; its message
        // sits in the header view.
        Dialog offer = app.until(() -> AppRunner.dialog(R.id.lblOK, string(R.string.helpers_update_now)), 10000);
        return ((TextView) offer.findViewById(R.id.lblHeader)).getText().toString();
    }

    /** Taps a button (lblOK, lblCancel) of the alert on screen. */
    static void tapDialog(int id) {
        // Acts on whichever alert AppRunner finds, so it must be called only while one is showing.
        AppRunner.alertDialog().findViewById(id).performClick();
    }

    /** Taps the view, reads the alert it brings up and closes it. */
    String tapAndDismiss(int id) {
        // Tap, wait for the alert, then close it with OK, so the form is free for the next input.
        tap(id);
        String message = alert();
        tapDialog(R.id.lblOK);
        return message;
    }

    String saveAndDismiss() {
        return tapAndDismiss(R.id.lblSave);
    }

    /** Drags the dial's thumb at one ring angle (0 at three o'clock, clockwise) to another. */
    static void drag(View dial, double from, double to) {
        float density = dial.getResources().getDisplayMetrics().density;
        // Width and height of the content box inside the padding, from which the dial's centre and
        // radius are derived.
        float w = dial.getWidth() - dial.getPaddingLeft() - dial.getPaddingRight();
        float h = dial.getHeight() - dial.getPaddingTop() - dial.getPaddingBottom();
        // The radius is half the shorter side less 15 dp; for a 300 px square with no padding at
        // density 2, the centre is (150, 150) and r = 150 − 30 = 120.
        float cx = dial.getPaddingLeft() + w / 2, cy = dial.getPaddingTop() + h / 2, r = Math.min(w, h) / 2 - 15 * density;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at the start angle, a move to the midpoint (225 for 210 to 240), a move to the
        // target, then up there.
        double[] angles = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            double a = Math.toRadians(angles[i]);
            // The events are 20 ms apart; at 210 degrees with r = 120 the touch lands at about
            // (46, 90), up and left of the centre, since screen y grows downward.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], (float) (cx + r * Math.cos(a)), (float) (cy + r * Math.sin(a)), 0);
            dial.dispatchTouchEvent(e);
            // Each event is recycled once dispatched, as obtain takes it from a shared pool.
            e.recycle();
        }
    }

    /** The router's Wi-Fi settings on the stand-in once the network has the given name, or null. */
    JSONObject wifiOn(String network, String ssid) throws Exception {
        JSONObject wifi = get("wifi_settings").getJSONObject("data").getJSONObject("wifi_settings");
        // Returns null while the network is missing or carries another name, which keeps until
        // polling.
        return wifi.has(network) && wifi.getJSONObject(network).getString("ssid").equals(ssid) ? wifi : null;
    }

    /** GETs what the stand-in now holds for this account's router, as the app would read it. */
    JSONObject get(String command) throws Exception {
        // Builds the REST path from the command and the router id and sends the shared token as
        // the header, the same way the app reads its data.
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + ApiServer.PORT + "/rest/" + command + "/" + router).openConnection();
        http.setRequestProperty("Authorization", token);
        // Error responses are read from the error stream, so a JSON error body, such as the logout
        // test's code 104, is parsed rather than throwing an IOException.
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            // The \A delimiter makes Scanner return the whole body as one token; an empty body
            // throws NoSuchElementException.
            return new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    JSONObject signInOnServer(String password) throws Exception {
        // Signs in on the server with no token, so the result shows only whether the password is
        // accepted.
        return AppRunner.call("POST", "users_signin", null, new JSONObject().put("email", email).put("password", password));
    }

    static int cachedRows() {
        // Counts the rows in the app's offline cache table; log-out and unpair expect the count to
        // drop from above zero to zero.
        try (android.database.Cursor c = DatabaseConnection.getConnection().executeQuery("SELECT count(*) FROM tbl_OfflineCache")) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static File supportRequests() {
        // The folder the support tests read filed requests from, under the app's files directory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "zendesk/requests");
    }

    //endregion
}
