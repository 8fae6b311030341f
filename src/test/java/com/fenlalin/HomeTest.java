/*
 * Drives the Home tab through Robolectric against ApiServer. Each test first calls home() to
 * create a paired account and record its router in ROUTERS. It may then change that home on the
 * server with send() or ApiServer, sign in with signedInHome(), and wait on the screen. send,
 * router, networkPaused and monitor all look up the router by email, so home() must run first for
 * that email. Checks read views, the latest ShadowDialog, JobScheduler, ApplicationPreferences,
 * and the server again to confirm that a tap took effect.
 */
package com.fenlalin;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenlalin.standin.ApiServer;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.MyJobService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.fenlalin.AppRunner.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab (DashboardFragment) of a signed-in parent whose router is paired. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Used both when home() creates the account and when the app signs in, so the two must match.
     */
    static final String PASSWORD = "secret123";

    //region helpers

    static final Map<String, String> ROUTERS = new HashMap<>();

    /** The router that home() paired to this account: its own, so each test starts from the seed home. */
    static String router(String email) {
        // Returns null for an email that home() has not registered, so every helper below depends
        // on home() having run for that email.
        return ROUTERS.get(email);
    }

    /** A verified account with its own router (a fresh copy of the seed home) paired; returns its token. */
    static String home(String email) throws Exception {
        // The id is stored after pairing so later lookups by email reach this account's router.
        // Calling home() twice for one email overwrites the entry.
        String token = AppRunner.pairedAccount(email, PASSWORD);
        ROUTERS.put(email, AppRunner.ROUTER_ID);
        return token;
    }

    /** Sends a command about the account's home to the stand-in as the app does. */
    static JSONObject send(String method, String command, String token, String email, JSONObject body) throws Exception {
        // put() adds device_id to the caller's own JSONObject in place, so the body that is sent
        // always names this account's router.
        return AppRunner.call(method, command, token, body.put("device_id", router(email)));
    }

    /** Whether the stand-in now holds the whole home network as paused. */
    static boolean networkPaused(String token, String email) throws Exception {
        // Reads data.internet_status. Any value other than "paused" gives false, and a reply
        // without "data" throws JSONException.
        return get("dashboard?device_id=" + router(email), token).getJSONObject("data").getString("internet_status").equals("paused");
    }

    /** A bed time or homework window from an hour ago to an hour from now, every day. */
    static String windowAroundNow() throws Exception {
        // "h:mm a" in Locale.US gives times like "3:30 PM". At 3:30 PM the window runs from 2:30
        // PM to 4:30 PM, since 3600000 ms is one hour on each side. The whole object is returned
        // as a string, so it travels as a string value inside the request body.
        SimpleDateFormat f = new SimpleDateFormat("h:mm a", Locale.US);
        long now = System.currentTimeMillis();
        return new JSONObject().put("enable", true).put("start_time", f.format(new Date(now - 3600000)))
                .put("end_time", f.format(new Date(now + 3600000)))
                .put("enabled_days", new JSONArray("[\"Su\",\"M\",\"Tu\",\"W\",\"Th\",\"F\",\"Sa\"]")).toString();
    }

    /** Signs in and waits until the Home tab shows the dashboard's counts and info panel. */
    static AppRunner signedInHome(String email) {
        AppRunner app = new AppRunner();
        app.signIn(email, PASSWORD);
        try {
            // The catch relies on until throwing AssertionError when the condition is still false
            // after 8000 ms.
            app.until(() -> app.top().findViewById(R.id.isvDashboard).isShown(), 8000);
        } catch (AssertionError stuck) {
            // DashboardFragment's cache check (onResume: nothing cached yet, so "Loading your network")
            // can land after the first live load and hide it; a person then leaves the tab and comes back.
            revisitHome(app);
            // Second and last try. A second timeout fails the test.
            app.until(() -> app.top().findViewById(R.id.isvDashboard).isShown(), 8000);
        }
        // The info panel too (every home here has a paused user), and its copy in the cache.
        app.until(() -> !infoPanel(app.top()).isEmpty(), 5000);
        // Gives pending UI work a moment to finish before the test starts tapping.
        app.settle(500);
        return app;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The entries of the info panel, shown one after the other. */
    static List<String> infoPanel(Activity a) {
        List<String> texts = new ArrayList<>();
        ViewGroup flipper = a.findViewById(R.id.vfInfoDashboard);
        for (int i = 0; i < flipper.getChildCount(); i++) {
            ViewGroup entry = (ViewGroup) flipper.getChildAt(i);
            // Assumes each flipper child is a ViewGroup whose second child is the TextView holding
            // the message.
            texts.add(((TextView) entry.getChildAt(1)).getText().toString());
        }
        return texts;
    }

    static int imageOf(Activity a, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so tests compare
        // it against R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Sets a device's intrusion monitoring on the stand-in, as the device screens do. */
    static void monitor(String token, String email, String deviceId, String monitoring) throws Exception {
        // The tests use the values "Actively Monitored" and "Quarantined".
        send("POST", "edit_device", token, email, new JSONObject().put("client_device_id", deviceId).put("intrusion_monitoring", monitoring));
    }

    /** Goes to the Network tab and back to Home, which loads the dashboard afresh. */
    static void revisitHome(AppRunner app) {
        // Leaving for the Network tab and returning makes Home load again, so it picks up changes
        // made on the server since the last load.
        app.top().findViewById(R.id.lnrNetwork).performClick();
        app.settle(1000);
        app.top().findViewById(R.id.lnrHome).performClick();
        app.settle(3000);
    }

    /** Taps the pause button and then one of the three-button dialog's choices. */
    static void pause(AppRunner app, int choice) {
        app.top().findViewById(R.id.rytPauseUnpause).performClick();
        // The view ids mean different things in different dialogs. In the choice dialog lblNow
        // pauses at once. In the countdown dialog, lblNow shows "OK" and lblIn15Minutes cancels
        // the pending pause.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    //endregion

    //region jobs

    @Test
    public void dashboardShowsTheSeedHomesCountsChartAndInfoPanel() throws Exception {
        home("home-counts@example.com");
        AppRunner app = signedInHome("home-counts@example.com");
        Activity a = app.top();
        // Waits for the managed count, and the other counts are asserted once it has arrived.
        app.until(() -> text(a, R.id.lblManagedDevicesCount).equals("4"), 5000);
        assertEquals("1", text(a, R.id.lblUnManagedDevicesCount));
        assertEquals("3", text(a, R.id.lblThingsCount));
        assertEquals("2", text(a, R.id.lblMediaDevicesCount));
        app.until(() -> infoPanel(a).contains("Liam's Internet is paused for some or all of the devices"), 5000);

        // The ring: things, media, managed, unmanaged, each its share of the 10 devices.
        View chart = a.findViewById(R.id.pcDashboard);
        // Bitmap.createBitmap throws if the chart has not been laid out and its width or height is
        // zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(4, drawn.getArcPaintHistoryCount());
        float drawnSweep = 0;
        for (int i = 0; i < 4; i++) drawnSweep += drawn.getDrawnArc(i).sweepAngle;
        // Each arc is drawn short of its share by the same gap. Adding the gap back recovers the
        // share: if the four sweeps total 352, the gap is 2, and an arc drawn at 106 gives (106 +
        // 2) / 360 = 0.3.
        float gap = (360 - drawnSweep) / 4;
        // Things 3, media 2, managed 4 and unmanaged 1 of 10 devices, in drawing order. The 0.005
        // tolerance is 1.8 degrees.
        float[] shares = {0.3f, 0.2f, 0.4f, 0.1f};
        for (int i = 0; i < 4; i++) assertEquals(shares[i], (drawn.getDrawnArc(i).sweepAngle + gap) / 360, 0.005);
    }

    @Test
    public void resumeAndPauseNowSwitchTheWholeNetwork() throws Exception {
        String email = "home-pause@example.com", token = home(email);
        // Pauses user_2 first, then the whole network, so both pauses are in force when the app
        // loads.
        send("POST", "internet_pause", token, email, new JSONObject().put("action", "pause").put("scope", "user_id").put("user_id", "user_2"));
        send("POST", "internet_pause", token, email, new JSONObject().put("action", "pause").put("scope", "all"));
        AppRunner app = signedInHome(email);
        Activity a = app.top();
        // The whole network's pause stands in for Emma's own.
        app.until(() -> infoPanel(a).contains("Internet is paused for all"), 5000);
        assertFalse(infoPanel(a).contains("Internet is paused for Emma"));
        assertEquals("Resume", text(a, R.id.lblPauseUnpause));

        // While the label reads "Resume", a tap resumes directly with no dialog, which is why no
        // choice is clicked.
        a.findViewById(R.id.rytPauseUnpause).performClick();
        app.until(() -> text(a, R.id.lblPauseUnpause).equals("Pause"), 10000);
        assertFalse(networkPaused(token, email));

        // From the now-unpaused state, a tap opens the choice dialog.
        pause(app, R.id.lblNow);
        app.until(() -> text(a, R.id.lblPauseUnpause).equals("Resume"), 10000);
        assertTrue(networkPaused(token, email));
    }

    @Test
    public void pauseInFiveMinutesIsKeptOnThePhoneAndScheduled() throws Exception {
        String email = "home-delayed@example.com", token = home(email);
        AppRunner app = signedInHome(email);
        Activity a = app.top();
        JobScheduler jobs = (JobScheduler) a.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Counts the jobs already pending, so jobs from other sources don't disturb the +1 check.
        int before = jobs.getAllPendingJobs().size();

        pause(app, R.id.lblIn5Minutes);
        long now = System.currentTimeMillis() / 1000;
        // The preference holds epoch seconds. 300 s is five minutes, and the delta of 2 allows for
        // a second boundary passing between the tap and this line.
        assertEquals(now + 300, ApplicationPreferences.getDelayedPauseDashBoard(a), 2);
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(before + 1, pending.size());
        // Treats the last pending job as the one just scheduled.
        assertEquals(MyJobService.class.getName(), pending.get(pending.size() - 1).getService().getClassName());
        assertEquals(R.drawable.timer, imageOf(a, R.id.imgPauseUnpause));
        // A countdown under five minutes reads "4:" followed by seconds, for example "4:59".
        app.until(() -> infoPanel(a).toString().contains("Internet will be paused for all in 4:"), 5000);
        // Nothing is paused until the time is up.
        assertFalse(networkPaused(token, email));
    }

    @Test
    public void tappingTheThingsCountListsTheHomesThings() throws Exception {
        home("home-things@example.com");
        AppRunner app = signedInHome("home-things@example.com");
        Activity a = app.top();
        // Waits for the count to load before tapping it.
        app.until(() -> text(a, R.id.lblThingsCount).equals("3"), 5000);

        a.findViewById(R.id.lblThingsCount).performClick();
        // Looks the list up through the framework fragment manager by tag and yields its
        // RecyclerView.
        View list = app.until(() -> a.getFragmentManager().findFragmentByTag("DeviceListFragment").getView().findViewById(R.id.rvDevices), 5000);
        List<String> shown = app.until(() -> {
            List<String> t = AppRunner.visibleTexts(list);
            // Returns null until at least six texts are visible, so the wait lasts until the list
            // has filled.
            return t.size() >= 6 ? t : null;
        }, 10000);
        assertEquals("Things", text(a, R.id.lblTitle));
        // The list's contents are the failure message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Thermostat", "Front door camera", "Kitchen plug")));
        // Names from the other categories must not appear.
        assertFalse(shown.contains("Dad's phone") || shown.contains("Xbox") || shown.contains("android-7f3a"));
    }

    @Test
    public void intrusionBadgeShowsWhileADeviceIsQuarantinedOrNotMonitored() throws Exception {
        String email = "home-intrusion@example.com", token = home(email);
        AppRunner app = signedInHome(email);
        // The seed home's phones and computers are not monitored.
        app.until(() -> app.top().findViewById(R.id.imgIntrusionAlert).isShown(), 10000);

        // The full device list, fetched from the server so every device can be set to monitored.
        JSONArray devices = get("get_all_devices_list/" + router(email), token).getJSONObject("data").getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++)
            monitor(token, email, devices.getJSONObject(i).getString("device_id"), "Actively Monitored");
        // The app doesn't see server-side monitoring changes until Home loads again.
        revisitHome(app);
        app.until(() -> !app.top().findViewById(R.id.imgIntrusionAlert).isShown(), 10000);

        // Quarantining a single device brings the badge back even though all the others are
        // monitored.
        monitor(token, email, devices.getJSONObject(0).getString("device_id"), "Quarantined");
        revisitHome(app);
        app.until(() -> app.top().findViewById(R.id.imgIntrusionAlert).isShown(), 10000);
    }

    //endregion

    //region rules

    @Test
    public void infoPanelTellsOfUserAndDevicePausesBedtimeAndHomework() throws Exception {
        String email = "home-info@example.com", token = home(email);
        // Pauses one device by client id. The expected entry below credits this pause to Family.
        send("POST", "internet_pause", token, email, new JSONObject().put("action", "pause").put("scope", "user_id").put("user_id", "user_2"));
        send("POST", "internet_pause", token, email, new JSONObject().put("action", "pause").put("scope", "client_device_id")
                .put("client_id", "a4:83:e7:2c:91:0d"));
        // Bedtime for user_0 and homework for user_1 both span the current time, so both should be
        // in effect now.
        send("POST", "edit_old_user", token, email, new JSONObject().put("user_id", "user_0").put("name", "Guest").put("bed_time", windowAroundNow()));
        send("POST", "edit_old_user", token, email, new JSONObject().put("user_id", "user_1").put("name", "Family").put("work_time", windowAroundNow()));
        AppRunner app = signedInHome(email);

        // Liam's entry needs no setup: it also appears in the first test, where the home is left
        // unchanged.
        List<String> expected = Arrays.asList(
                "Internet is paused for Emma",
                "Internet is paused for some of Family's devices",
                "Liam's Internet is paused for some or all of the devices",
                "Bedtime in effect for Guest",
                "Homework time in effect for Family");
        // containsAll checks neither order nor extra entries.
        app.until(() -> infoPanel(app.top()).containsAll(expected), 10000);
    }

    @Test
    public void delayedPauseButtonShowsTheCountdownAndCancelPauseCallsItOff() throws Exception {
        home("home-cancel@example.com");
        AppRunner app = signedInHome("home-cancel@example.com");
        Activity a = app.top();
        // A 15-minute delay shows as "14:" once the first second has passed.
        pause(app, R.id.lblIn15Minutes);
        app.until(() -> infoPanel(a).toString().contains("Internet will be paused for all in 14:"), 5000);

        // Tapping again while a delayed pause is pending opens a countdown dialog instead of the
        // choice dialog.
        a.findViewById(R.id.rytPauseUnpause).performClick();
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) countdown.findViewById(R.id.lblMessage)).getText().toString().startsWith("Internet will be paused for all in 14:"));
        assertEquals("OK", ((TextView) countdown.findViewById(R.id.lblNow)).getText().toString());
        countdown.findViewById(R.id.lblIn15Minutes).performClick();

        // Cancelling resets the stored time to 0.
        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(a));
        app.until(() -> !infoPanel(a).toString().contains("Internet will be paused"), 5000);
        // The button icon goes from the timer back to pause.
        assertEquals(R.drawable.pause, imageOf(a, R.id.imgPauseUnpause));
    }

    @Test
    public void aSecondTapWhileThePauseIsBeingSentIsRefused() throws Exception {
        home("home-twice@example.com");
        AppRunner app = signedInHome("home-twice@example.com");
        // No settle follows, so the second tap comes while the first request's reply is still
        // unhandled.
        pause(app, R.id.lblNow);
        // The reply has not been handled yet.
        app.top().findViewById(R.id.rytPauseUnpause).performClick();
        assertEquals("A previous pause request is still in progress. Please wait.", app.until(AppRunner::alertText, 2000));
    }

    @Test
    public void pauseRefusedByTheRouterShowsWhyAndKeepsThePauseButton() throws Exception {
        String email = "home-refused@example.com";
        home(email);
        AppRunner app = signedInHome(email);
        // Cut off after sign-in, so the dashboard has already loaded once.
        ApiServer.routerReachable(router(email), false);
        pause(app, R.id.lblNow);
        // The alert carries the refusal text.
        assertEquals("device not reachable", app.until(AppRunner::alertText, 10000));
        app.until(() -> text(app.top(), R.id.lblPauseUnpause).equals("Pause"), 5000);
        assertEquals(R.drawable.pause, imageOf(app.top(), R.id.imgPauseUnpause));
    }

    @Test
    public void resumeRefusedByTheRouterKeepsTheResumeButton() throws Exception {
        String email = "home-resume-refused@example.com", token = home(email);
        send("POST", "internet_pause", token, email, new JSONObject().put("action", "pause").put("scope", "all"));
        AppRunner app = signedInHome(email);
        TextView label = app.top().findViewById(R.id.lblPauseUnpause);
        app.until(() -> label.getText().toString().equals("Resume"), 5000);
        // Made unreachable only once the Resume state is showing.
        ApiServer.routerReachable(router(email), false);
        app.top().findViewById(R.id.rytPauseUnpause).performClick();
        assertEquals("device not reachable", app.until(AppRunner::alertText, 10000));
        // The label must stay unchanged after the refusal.
        assertEquals("Resume", label.getText().toString());
    }

    @Test
    public void aDelayedPausePickedAfterAnEarlierOneRanOutEndsOnTimeToo() throws Exception {
        home("home-delayed-again@example.com");
        AppRunner app = signedInHome("home-delayed-again@example.com");
        Activity a = app.top();
        View label = a.findViewById(R.id.lblPauseUnpause);
        // Sets a pending pause directly in preferences, 4 s ahead. The label's tag reads
        // "delayed_pause" while it is pending and "" once it runs out.
        ApplicationPreferences.setDelayedPauseDashBoard(a, System.currentTimeMillis() / 1000 + 4);
        app.until(() -> "delayed_pause".equals(label.getTag()), 4000);
        app.until(() -> "".equals(label.getTag()), 8000);

        pause(app, R.id.lblIn5Minutes);
        // The tag is set as soon as the choice is tapped.
        assertEquals("delayed_pause", label.getTag());
        // Overwrites the new five-minute delay with 2 s, so its end can be seen within the wait.
        // It must clear the tag just as the first one did.
        ApplicationPreferences.setDelayedPauseDashBoard(a, System.currentTimeMillis() / 1000 + 2);
        app.until(() -> "".equals(label.getTag()), 8000);
    }

    @Test
    public void aNewDevicePushAfterTheAppWasAwayRefreshesTheDashboard() throws Exception {
        String email = "home-push-again@example.com", token = home(email);
        AppRunner app = signedInHome(email);
        Activity a = app.top();
        // The person leaves the app and comes back: the activity and its fragments pause and resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        ReflectionHelpers.callInstanceMethod(a, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        app.settle(1000);
        // The server hasn't changed yet, so the label still reads "Pause".
        assertEquals("Pause", text(a, R.id.lblPauseUnpause));

        // Pauses the network on the server only, so the app learns of it only by reloading.
        send("POST", "internet_pause", token, email, new JSONObject().put("action", "pause").put("scope", "all"));
        Map<String, Object> device = new HashMap<>();
        device.put("client_id", "b0:4e:26:11:22:33");
        device.put("client_name", "Guest tablet");
        // The label turning to "Resume" shows that this push made the dashboard load again.
        ApiServer.event(router(email), "pending_client_requests", device);
        app.until(() -> text(a, R.id.lblPauseUnpause).equals("Resume"), 10000);
    }

    @Test
    public void anUnreachableRouterTurnsHomeIntoTheOfflineScreen() throws Exception {
        String email = "home-offline@example.com";
        home(email);
        // Made unreachable before sign-in, so the first load of Home fails.
        ApiServer.routerReachable(router(email), false);
        AppRunner app = new AppRunner();
        app.signIn(email, PASSWORD);
        // Waits up to 15000 ms for the offline fragment to be added.
        app.until(() -> app.top().getFragmentManager().findFragmentByTag("OfflineFragment"), 15000);
    }

    //endregion
}
