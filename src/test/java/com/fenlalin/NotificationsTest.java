/*
 * Drives the Notifications tab under Robolectric. Each test makes a paired account, signs in,
 * opens the tab, taps a pending notification, answers it on the screen it opens, and then checks
 * the app's dialog, the redrawn list and what ApiServer recorded. The fields token and router are
 * set by pair and read by get, answer, pendingKeys and requestId, so pair must run first, directly
 * or through openTab. Pushes are sent with ApiServer.event, either while the list is open or after
 * the activity is paused, so that they arrive as system notifications. Lists are passed through
 * layOut before they are searched, so every row exists to be found.
 */
package com.fenlalin;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenlalin.activities.AlertDialogActivity;
import com.fenlalin.standin.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.fenlalin.AppRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own AppRunner and its own
     * token and router.
     */
    final AppRunner app = new AppRunner();
    /**
     * Set by pair: the account's auth token, and the router id its commands go to.
     */
    String token, router;

    //region jobs

    @Test
    public void theTabListsOnePendingNotificationOfEachKind() throws Exception {
        // openTab returns the list already laid out tall, so visibleTexts sees every row and not
        // only the first screenful.
        List<String> texts = AppRunner.visibleTexts(openTab("notif-list@example.com"));

        // Titles are looked up from string resources so the check follows the app's own wording;
        // on failure the message prints every text found.
        for (int id : new int[]{R.string.intrusion_alert, R.string.bedtime_extension_request, R.string.homework_done,
                R.string.unpause_request, R.string.site_access_request_notifi, R.string.firmware_update_request,
                R.string.firmware_completed_request, R.string.malware_detected})
            assertTrue(texts.toString(), texts.contains(app.top().getString(id)));
        // Subtitles such as device names, the site and "Security Warning" identify rows whose
        // titles alone would not tell them apart.
        for (String text : new String[]{"android-7f3a", "Front door camera", "www.desmos.com", "Security Warning", "Emma's laptop"})
            assertTrue(texts.toString(), texts.contains(text));
    }

    @Test
    public void acceptingANewDeviceNamesItAndPutsItUnderAUser() throws Exception {
        tapRow(openTab("notif-newdevice@example.com"), "android-7f3a");
        Activity home = screen("NewDeviceConnetedFragment");
        ((TextView) home.findViewById(R.id.lblDeviceName)).setText("Emma's phone");
        // tap climbs from the user's name to its clickable row in the users list.
        tap(home.findViewById(R.id.rvUsers), "Emma");
        home.findViewById(R.id.lblSave).performClick();

        // The managed-device tip is the dialog shown after the device is accepted.
        alert(app.top().getString(R.string.notif_new_device_info));
        listWithout("android-7f3a");
        // Queries the device by its MAC: the typed name, the chosen user (user_2 for Emma) and the
        // Phone type must all be saved.
        JSONObject device = get("get_device_details/" + router + "?client_device_id=00:17:88:6a:52:08").getJSONObject("data");
        assertEquals("Emma's phone", device.getString("device_name"));
        assertEquals("user_2", device.getString("user_id"));
        assertEquals("Phone", device.getString("device_type"));
        // Accepting also clears the pending_client_requests entry on the router.
        assertFalse(pendingKeys().contains("pending_client_requests"));
    }

    @Test
    public void quarantiningAnIntruderTellsTheRouter() throws Exception {
        tapRow(openTab("notif-intrusion@example.com"), "Front door camera");
        screen("IntrusionAlertFragment").findViewById(R.id.lblDeviceQuarantine).performClick();

        alert("Device quarantined");
        listWithout("Front door camera");
        assertEquals("Quarantined", get("get_device_details/" + router + "?client_device_id=ec:fa:bc:61:7e:06")
                .getJSONObject("data").getString("intrusion_monitoring"));
        // answer returns the fields the app sent to the server for that key; quarantine must go
        // out as the action.
        assertEquals("quarantine", answer("intrusion_detection_notification").get("action"));
    }

    @Test
    public void allowingAHomeworkWebsiteAddsItToTheWhitelist() throws Exception {
        tapRow(openTab("notif-homeworkurl@example.com"), "www.desmos.com");
        screen("HomeWorkUrlAddRequestFragment").findViewById(R.id.imgAllowAccess).performClick();

        alert("Site added to Whitelist");
        listWithout("www.desmos.com");
        // An accept goes out as approval_response "1".
        assertEquals("1", answer("homework_url_add_request").get("approval_response"));
    }

    @Test
    public void homeworkDoneRestoresFullInternet() throws Exception {
        tapRow(openTab("notif-homeworkdone@example.com"), "Homework done");
        screen("HomeworkDoneFragment").findViewById(R.id.imgBedtimeAccept).performClick();

        alert("Enabled full Internet access");
        listWithout("Homework done");
        assertEquals("1", answer("homework_time_end_request").get("approval_response"));
    }

    @Test
    public void aBedtimeExtensionIsGrantedForThePeriodChosen() throws Exception {
        tapRow(openTab("notif-bedtime@example.com"), "Bedtime extension request");
        Activity home = screen("BedtimeExtensionFragment");
        // A long press on accept opens the period choices; lbl1hr sends 60 as the period together
        // with approval "1".
        home.findViewById(R.id.imgBedtimeAccept).performLongClick();
        home.findViewById(R.id.lbl1hr).performClick();

        listWithout("Bedtime extension request");
        assertEquals("1", answer("bedtime_extension_request").get("approval_response"));
        assertEquals("60", answer("bedtime_extension_request").get("period"));
    }

    @Test
    public void acceptingAnUnpauseRequestUnpausesTheUser() throws Exception {
        tapRow(openTab("notif-unpause@example.com"), "Unpause request");
        screen("UnPauseFragment").findViewById(R.id.imgBedtimeAccept).performClick();

        alert("Unpaused Internet for Liam devices");
        listWithout("Unpause request");
        assertEquals("active", get("get_user_info/" + router + "?user_id=user_3").getJSONObject("data").getString("internet_status"));
    }

    @Test
    public void aSiteCanBeAllowedAlways() throws Exception {
        tapRow(openTab("notif-site@example.com"), "Site access request");
        Activity home = screen("SiteAccessRequestFragment");
        assertEquals("www.reddit.com", ((TextView) home.findViewById(R.id.lblSiteUrl)).getText().toString());
        // A long press on allow reveals the allow-always option, which is sent as
        // approval_response "3".
        home.findViewById(R.id.imgAllowAccess).performLongClick();
        home.findViewById(R.id.lnrAllowAlways).performClick();

        alert("Site approved");
        // The confirmation dialog must be dismissed with OK before the list comes back.
        AppRunner.dialog(R.id.lblHeader, "Site approved").findViewById(R.id.lblOK).performClick();
        listWithout("Site access request");
        assertEquals("3", answer("pending_site_acces_requests").get("approval_response"));
    }

    @Test
    public void aSecurityWarningOpensPortSafetyAndIsCleared() throws Exception {
        tapRow(openTab("notif-ports@example.com"), "Security Warning");

        screen("OpenPortsFragment");
        // Only opening the warning is needed: the pending unsecured_port_detection entry is
        // removed without anything on the ports screen being tapped.
        app.until(() -> !pendingKeys().contains("unsecured_port_detection"), 10000);
    }

    @Test
    public void installingFirmwareNowStartsTheUpdate() throws Exception {
        tapRow(openTab("notif-fwnow@example.com"), "Firmware update available");
        screen("SotwareUpdateAvailableFragment").findViewById(R.id.lblOk).performClick();

        alert("Firmware update request sent successfully.");
        AppRunner.dialog(R.id.lblHeader, "Firmware update request sent successfully.").findViewById(R.id.lblOK).performClick();
        listWithout("Firmware update available");
        // Install now sends approval_response "5", and the router's fw_update_force then reports a
        // download in progress.
        assertEquals("5", answer("fw_update_confirmation_notification").get("approval_response"));
        assertTrue(get("fw_update_force/" + router).getJSONObject("data").getBoolean("fw_download_in_progress"));
    }

    @Test
    public void theReleaseNotesOfAnAvailableFirmwareCanBeRead() throws Exception {
        tapRow(openTab("notif-notes@example.com"), "Firmware update available");
        screen("SotwareUpdateAvailableFragment").findViewById(R.id.lblReleasenotes).performClick();

        List<String> texts = AppRunner.visibleTexts(screen("ReleaseNotesFragment").findViewById(R.id.frmRoot));
        assertTrue(texts.toString(), texts.contains("Software Version : 1.0.56.02"));
        // The release notes are shown as one text with their items joined by line breaks.
        assertTrue(texts.toString(), texts.contains("Better speed test accuracy\nIoT port scan of new devices\nStability fixes"));
    }

    @Test
    public void aFirmwareUpdatedNoticeIsClearedWithOk() throws Exception {
        tapRow(openTab("notif-fwdone@example.com"), "Firmware update completed");
        screen("SoftwareUpdatedFragment").findViewById(R.id.lblOk).performClick();

        listWithout("Firmware update completed");
        assertFalse(pendingKeys().contains("fw_update_completed_notification"));
    }

    @Test
    public void aMalwareAlertShowsTheDeviceTheSiteAndTheThreat() throws Exception {
        tapRow(openTab("notif-malware@example.com"), "Emma's laptop");

        List<String> texts = AppRunner.visibleTexts(screen("MalwareAlertFragment").findViewById(R.id.frmRoot));
        for (String text : new String[]{"Emma's laptop", "IP Address : 192.168.50.22", "free-skins.example", "Threat level: high"})
            assertTrue(texts.toString(), texts.contains(text));
    }

    @Test
    public void aPushWhileTheListIsOpenAlertsAndRefreshesTheList() throws Exception {
        app.signIn(pair("notif-push-open@example.com"), "secret123");
        tab();
        Activity home = app.top();
        // The push arrives while the list is on screen, so the app shows it as a dialog over the
        // list instead of posting a system notification.
        ApiServer.event(router, "pending_client_requests", fields("client_id", "b0:4e:26:11:22:33", "client_name", "Guest tablet",
                "device_type", "Tablet", "vendor", "Amazon"));

        app.until(() -> app.top() instanceof AlertDialogActivity, 5000);
        alert("New device found. Assign to user");
        // home's list is searched rather than app.top()'s, because the top activity is now the
        // dialog; the list under it must gain the new row.
        app.until(() -> find(layOut(home.findViewById(R.id.rvNotificationList)), "Guest tablet") != null, 15000);
    }

    @Test
    public void aPushWhileTheAppIsAwayPostsANotificationThatOpensTheList() throws Exception {
        Activity home = app.signIn(pair("notif-push-away@example.com"), "secret123");
        // Pausing the activity puts the app in the background, so the push is posted to the
        // NotificationManager instead of shown as a dialog.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        ApiServer.event(router, "bedtime_extension_request", fields("user_id", "user_2", "client_device_id", "3c:22:fb:10:aa:01", "period", "30"));

        ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        app.until(() -> notifications.size() == 1, 5000);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Bedtime extension request", shadowOf(notification).getContentText());
        // The content intent must bring up a different activity showing NotificationFragment;
        // comparing with home rules out the old paused one.
        notification.contentIntent.send();
        app.until(() -> {
            Fragment f = app.top().getFragmentManager().findFragmentByTag("NotificationFragment");
            return app.top() != home && f != null && f.isVisible();
        }, 15000);
    }

    @Test
    public void aSecondPushNotificationOpensTheListTooAfterTheFirstWasTapped() throws Exception {
        Activity home = app.signIn(pair("notif-push-two@example.com"), "secret123");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        ApiServer.event(router, "bedtime_extension_request", fields("user_id", "user_2", "client_device_id", "3c:22:fb:10:aa:01", "period", "30"));
        app.until(() -> notifications.size() == 1, 5000);
        // The second push has a different user and device and must add a second notification, as
        // the count of 2 checks.
        ApiServer.event(router, "bedtime_extension_request", fields("user_id", "user_3", "client_device_id", "48:a6:b8:20:c3:07", "period", "60"));
        app.until(() -> notifications.size() == 2, 5000);

        // Firing both intents one after the other checks that the second still opens the list
        // after the first has been handled.
        for (Notification notification : notifications.getAllNotifications()) notification.contentIntent.send();
        app.until(() -> {
            Fragment f = app.top().getFragmentManager().findFragmentByTag("NotificationFragment");
            return app.top() != home && f != null && f.isVisible();
        }, 15000);
    }

    //endregion

    //region rules and error paths

    @Test
    public void aNewDeviceNeedsANameOfTwoCharactersAndAUser() throws Exception {
        tapRow(openTab("notif-newdevice-checks@example.com"), "android-7f3a");
        Activity home = screen("NewDeviceConnetedFragment");
        TextView name = home.findViewById(R.id.lblDeviceName);

        // A name of only spaces counts as no name, "E " is too short for 2 to 32 characters, and a
        // valid name with no user chosen hits the user check; none of these sends anything, so the
        // request stays pending.
        name.setText("  ");
        home.findViewById(R.id.lblSave).performClick();
        alert(home.getString(R.string.please_enter_device_name));
        name.setText("E ");
        home.findViewById(R.id.lblSave).performClick();
        alert(home.getString(R.string.device_name_should_be_2_to_32_characters));
        name.setText("Emma's phone");
        home.findViewById(R.id.lblSave).performClick();
        alert(home.getString(R.string.please_assign_device_under_user));
        assertTrue(pendingKeys().contains("pending_client_requests"));
    }

    @Test
    public void aDeviceOfUnknownTypeIsTypedFirstAndAThingNeedsNoUser() throws Exception {
        pair("notif-newdevice-unknown@example.com");
        // The event carries an empty name and an unknown type and is sent before sign-in, so the
        // list shows it under the unknown-device label.
        ApiServer.event(router, "pending_client_requests", fields("client_id", "b0:4e:26:11:22:33", "client_name", "",
                "device_type", "unknown", "vendor", ""));
        app.signIn("notif-newdevice-unknown@example.com", "secret123");
        tapRow(tab(), app.top().getString(R.string.unknown_device));
        Activity home = screen("NewDeviceConnetedFragment");
        // For an unknown type the screen asks for a type first; tapping Light in rvDevices saves
        // without a Save tap or a user, so user_id is stored empty.
        assertEquals(home.getString(R.string.select_device_type), ((TextView) home.findViewById(R.id.lblChangeUserDevice)).getText().toString());
        ((TextView) home.findViewById(R.id.lblDeviceName)).setText("Porch light");
        tap(layOut(home.findViewById(R.id.rvDevices)), "Light");

        listWithout(home.getString(R.string.unknown_device));
        JSONObject device = get("get_device_details/" + router + "?client_device_id=b0:4e:26:11:22:33").getJSONObject("data");
        assertEquals("Porch light", device.getString("device_name"));
        assertEquals("Light", device.getString("device_type"));
        assertEquals("", device.getString("user_id"));
    }

    @Test
    public void aRequestAnsweredOnAnotherPhoneShowsTheServersRefusal() throws Exception {
        tapRow(openTab("notif-answered@example.com"), "Bedtime extension request");
        Activity home = screen("BedtimeExtensionFragment");
        // The request is refused through the API first, as another phone would do; the app's later
        // accept is then rejected by the server, and the stored answer stays "0".
        AppRunner.call("PUT", "bedtime_extension_request", token, new JSONObject()
                .put("request_id", requestId("bedtime_extension_request")).put("approval_response", "0"));
        home.findViewById(R.id.imgBedtimeAccept).performClick();

        alert("This request has already been answered");
        assertEquals("0", answer("bedtime_extension_request").get("approval_response"));
    }

    @Test
    public void theManagedDeviceTipShowsOnceADay() throws Exception {
        pair("notif-tip@example.com");
        ApiServer.event(router, "pending_client_requests", fields("client_id", "b0:4e:26:11:22:33", "client_name", "Guest tablet",
                "device_type", "Tablet", "vendor", "Amazon"));
        app.signIn("notif-tip@example.com", "secret123");
        tab();
        String tip = app.top().getString(R.string.notif_new_device_info);
        // Both devices are accepted in turn; the tip appears after the first and is dismissed, and
        // after the second it must not appear among the dialog texts.
        for (String device : new String[]{"android-7f3a", "Guest tablet"}) {
            tapRow(app.top().findViewById(R.id.rvNotificationList), device);
            tap(screen("NewDeviceConnetedFragment").findViewById(R.id.rvUsers), "Emma");
            app.top().findViewById(R.id.lblSave).performClick();
            listWithout(device);
            if (device.equals("android-7f3a")) {
                alert(tip);
                AppRunner.dialog(R.id.lbl_ok, null).findViewById(R.id.lbl_ok).performClick();
            }
        }
        assertFalse(AppRunner.dialogTexts().contains(tip));
    }

    @Test
    public void withThePhoneOfflineAnAnswerIsNotSent() throws Exception {
        tapRow(openTab("notif-offline@example.com"), "Site access request");
        Activity home = screen("SiteAccessRequestFragment");
        // Clearing the active network makes the phone look offline; the block answer is then not
        // sent, and the request stays pending on the router.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.imgBlockAccess).performClick();

        alert(home.getString(R.string.no_strong_internet));
        assertTrue(pendingKeys().contains("pending_site_acces_requests"));
    }

    //endregion

    //region helpers

    /**
     * Makes a paired account whose router is a fresh copy of the seed home (a router of this test's
     * own), signs in through the app and opens the Notifications tab; returns its list once drawn.
     */
    RecyclerView openTab(String email) throws Exception {
        // pair runs first and returns the email for signIn, so token and router are set before tab
        // or any assertion reads them.
        app.signIn(pair(email), "secret123");
        return tab();
    }

    /** A paired account whose router is a fresh copy of the seed home, a router of this test's own; returns the email. */
    String pair(String email) throws Exception {
        // pairedAccount returns the auth token; the router is always the fixed
        // AppRunner.ROUTER_ID.
        token = AppRunner.pairedAccount(email, "secret123");
        router = AppRunner.ROUTER_ID;
        return email;
    }

    /** Opens the Notifications tab of the signed-in app; returns its list once drawn. */
    RecyclerView tab() {
        // Waits until the list is shown and holds at least one child before laying it out; a list
        // that stays empty keeps the wait going until it times out.
        app.top().findViewById(R.id.lnrNotifications).performClick();
        return app.until(() -> {
            RecyclerView list = app.top().findViewById(R.id.rvNotificationList);
            return list != null && list.isShown() && list.getChildCount() > 0 ? layOut(list) : null;
        }, 15000);
    }

    /** Lays the list out tall enough for every row to be drawn, as if scrolled through. */
    static RecyclerView layOut(RecyclerView list) {
        // Forcing EXACTLY 1080 by 20000 pixels makes the RecyclerView bind rows for the whole
        // height at once, so rows normally off screen exist for find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Taps the row of the list that shows this text. */
    static void tapRow(RecyclerView list, String text) {
        tap(layOut(list), text);
    }

    /** Taps the nearest clickable view around the shown text. */
    static void tap(View root, String text) {
        View view = find(root, text);
        // The failure message lists what is actually shown, so a missing row is easy to read in
        // the report.
        if (view == null) throw new AssertionError("\"" + text + "\" not shown in " + AppRunner.visibleTexts(root));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Idling the main looper runs the work posted by the click before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the fragment with this tag to be shown; returns the activity. */
    Activity screen(String tag) {
        return app.until(() -> {
            Fragment f = app.top().getFragmentManager().findFragmentByTag(tag);
            // Requires the fragment to be visible and to have a view, not just to be added, so its
            // children can be looked up from the returned activity.
            return f != null && f.isVisible() && f.getView() != null ? app.top() : null;
        }, 10000);
    }

    /** Waits for the app to show a dialog with this message. */
    void alert(String message) {
        // A timeout from until is re-thrown with the texts the dialog really shows, so the report
        // shows what came up instead.
        try {
            app.until(() -> AppRunner.dialogTexts().contains(message), 15000);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + message + "\" not shown; the dialog shows " + AppRunner.dialogTexts());
        }
    }

    /** Waits until the Notifications list is back on screen without a row showing this text. */
    void listWithout(String text) {
        app.until(() -> {
            RecyclerView list = app.top().findViewById(R.id.rvNotificationList);
            // The list must be back, shown and non-empty before absence counts, so a list not yet
            // redrawn cannot pass as "row gone".
            return list != null && list.isShown() && list.getChildCount() > 0 && find(layOut(list), text) == null;
        }, 15000);
    }

    /** The keys of the pending events the stand-in holds for this account's router. */
    List<String> pendingKeys() throws Exception {
        // pending_notifications returns key/value entries; a key counts as pending only while its
        // value array is non-empty.
        JSONArray data = get("pending_notifications/" + router).getJSONArray("data");
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < data.length(); i++)
            if (data.getJSONObject(i).getJSONArray("value").length() > 0) keys.add(data.getJSONObject(i).getString("key"));
        return keys;
    }

    /**
     * Returns the request_id of the first item under the key, or null if the key is absent; a key
     * with an empty value array makes getJSONObject(0) throw JSONException.
     */
    String requestId(String key) throws Exception {
        JSONArray data = get("pending_notifications/" + router).getJSONArray("data");
        for (int i = 0; i < data.length(); i++)
            if (data.getJSONObject(i).getString("key").equals(key)) return data.getJSONObject(i).getJSONArray("value").getJSONObject(0).getString("request_id");
        return null;
    }

    /**
     * Pairs successive arguments as key then value, in insertion order: fields("a", "1", "b", "2")
     * gives {a=1, b=2}. An odd count makes keysAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> fields(String... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    Map<String, Object> answer(String key) {
        // Reads the answer ApiServer recorded for this test's router under the key; needs router
        // set by pair.
        return ApiServer.answer(router, key);
    }

    /** GETs a command from the stand-in as the app does. */
    JSONObject get(String command) throws Exception {
        // Sends the account's token from pair, so it fails to authorize if pair has not run.
        return AppRunner.get(command, token);
    }

    //endregion
}
