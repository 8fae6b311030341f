/*
 * Robolectric tests that drive the whole app through AppRunner and check the results on the server
 * as well as on screen. They cover delayed pauses sent by a scheduled job and by
 * DelayedPauseService after a boot broadcast, the dropping of overdue pauses, the no-internet
 * banner, a session ended by the server, a version the server refuses, and crash reports. The
 * helpers at the end act as the system would: runJob builds a job's service and calls onStartJob,
 * storing its result in the static moreWork, and startNextService creates the service the app last
 * asked to start. The version and crash tests change process-wide state and restore it in finally
 * blocks.
 */
package com.fenlalin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenlalin.activities.AlertDialogCustomErrorCodeActivity;
import com.fenlalin.activities.MainActivity;

import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DelayedPauseService;
import com.fenlalin.utils.Utilities;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;

import static com.fenlalin.AppRunner.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Pausing the whole home "in 5 minutes" stores a deadline and schedules a job, and running
     * that job once the deadline is reached sends the pause.
     */
    @Test
    public void aPauseForTheWholeHomeSetInFiveMinutesIsSentByTheJobWhenItsTimeComes() throws Exception {
        // The returned token lets the test query the server directly, apart from the session the
        // app holds.
        String token = AppRunner.pairedAccount("bg-job@example.com", "secret123");
        String router = AppRunner.ROUTER_ID;
        AppRunner app = new AppRunner();
        Activity home = app.signIn("bg-job@example.com", "secret123");
        home.findViewById(R.id.rytPauseUnpause).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lblIn5Minutes).performClick();
        // The deadline is in epoch seconds, as the comparison with currentTimeMillis() / 1000
        // shows.
        long due = ApplicationPreferences.getDelayedPauseDashBoard(home);
        // The bound is 290 rather than 300, which leaves up to ten seconds for the time spent
        // between the tap and this check.
        assertTrue(due > System.currentTimeMillis() / 1000 + 290);

        // Five minutes on (the clock can't be moved, so the deadline is moved back): the system
        // runs the job that the app scheduled.
        ApplicationPreferences.setDelayedPauseDashBoard(home, due - 300);
        // get(0) throws if the tap scheduled no job, so this also checks that a job exists.
        runJob(pendingJobs().get(0));

        // Polls the server's dashboard for up to 10000 ms, because the job's request completes off
        // the test thread.
        app.until(() -> "paused".equals(get("dashboard?device_id=" + router, token).getJSONObject("data").getString("internet_status")), 10000);
        // A deadline of 0 means no home-wide pause is waiting.
        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(home));

        // Its next run finds nothing left to pause and ends the chain of jobs.
        runJob(pendingJobs().get(0));
        // The list is given as the failure message, so a leftover job shows up in the report.
        assertTrue(pendingJobs().toString(), pendingJobs().isEmpty());
    }

    /**
     * A deadline already past when the job runs is cleared without a request, and the chain of
     * jobs stops.
     */
    @Test
    public void aPauseWhoseTimePassedBeforeTheJobRanIsDroppedAndTheJobsEnd() throws Exception {
        String token = AppRunner.pairedAccount("bg-job-late@example.com", "secret123");
        AppRunner app = new AppRunner();
        Activity home = app.signIn("bg-job-late@example.com", "secret123");
        home.findViewById(R.id.rytPauseUnpause).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lblIn5Minutes).performClick();
        // The deadline was about now + 300, so subtracting 420 sets it to now - 120, two minutes
        // overdue.
        ApplicationPreferences.setDelayedPauseDashBoard(home, ApplicationPreferences.getDelayedPauseDashBoard(home) - 420);

        runJob(pendingJobs().get(0));
        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(home));
        runJob(pendingJobs().get(0));
        assertTrue(pendingJobs().toString(), pendingJobs().isEmpty());
        // moreWork holds what the second run's onStartJob returned.
        assertFalse(moreWork);
        // Waits two seconds so that any stray pause request would have reached the server before
        // the status check.
        app.settle(2000);
        assertEquals("active", get("dashboard?device_id=" + AppRunner.ROUTER_ID, token).getJSONObject("data").getString("internet_status"));
    }

    /**
     * A pause that falls due while there is no active network is dropped and a notification tells
     * the user.
     */
    @Test
    public void aPauseDueWhileThePhoneIsOfflineIsDroppedAndThePersonIsTold() throws Exception {
        String token = AppRunner.pairedAccount("bg-offline@example.com", "secret123");
        String router = AppRunner.ROUTER_ID;
        AppRunner app = new AppRunner();
        Activity home = app.signIn("bg-offline@example.com", "secret123");
        // Setting the deadline to exactly now makes it due at once, without a five-minute wait.
        ApplicationPreferences.setDelayedPauseDashBoard(home, System.currentTimeMillis() / 1000);
        // A null active NetworkInfo is how Robolectric's ConnectivityManager shadow reports being
        // offline.
        shadowOf(connectivity()).setActiveNetworkInfo(null);

        // This relies on a job already being pending once the user is signed in, since the test
        // schedules none itself.
        runJob(pendingJobs().get(0));
        app.settle(3000);

        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(home));
        assertEquals("active", get("dashboard?device_id=" + router, token).getJSONObject("data").getString("internet_status"));
        // Exactly one notification is expected, and its text must be the internet_not_connected
        // string.
        List<Notification> shown = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(home.getString(R.string.internet_not_connected), shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * After a boot broadcast, the receiver starts DelayedPauseService, which sends pending
     * user-level and device-level pauses and empties both stored lists.
     */
    @Test
    public void afterARestartTheReceiverStartsThePauseServiceWhichSendsTheDuePauses() throws Exception {
        String token = AppRunner.pairedAccount("bg-service@example.com", "secret123");
        String router = AppRunner.ROUTER_ID;
        AppRunner app = new AppRunner();
        Activity home = app.signIn("bg-service@example.com", "secret123");
        long now = System.currentTimeMillis() / 1000;
        // Each entry's pause_time is in epoch seconds, so a value of now makes it due at once.
        ApplicationPreferences.setDelayedPauseUserLevel(home, "[{\"user_name\":\"Emma\",\"user_id\":\"user_2\",\"pause_time\":" + now + "}]");
        ApplicationPreferences.setDelayedPauseDeviceLevel(home, "[{\"device_name\":\"Living room TV\",\"device_id\":\"b8:27:eb:33:12:04\",\"user_id\":\"user_1\",\"pause_time\":" + now + "}]");
        // Takes the home activity through onPause before the boot broadcast, as when the app
        // leaves the screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);

        home.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // startNextService fails unless the app asked to start DelayedPauseService.
        ServiceController<DelayedPauseService> service = startNextService();

        // Both conditions must hold at once, so the wait ends only when the user and the device
        // are both paused on the server.
        app.until(() -> "paused".equals(get("get_user_info/" + router + "?user_id=user_2", token).getJSONObject("data").getString("internet_status"))
                && "paused".equals(get("get_device_details/" + router + "/b8:27:eb:33:12:04", token).getJSONObject("data").getString("internet_status")), 10000);
        // Sent entries are removed, which leaves each list as the empty JSON array.
        assertEquals("[]", ApplicationPreferences.getDelayedPauseUserLevel(home));
        assertEquals("[]", ApplicationPreferences.getDelayedPauseDeviceLevel(home));

        // When the service is ended, its broadcast makes the receiver start it again.
        service.destroy();
        // This call fails unless destroying the first service led to a new start request; the new
        // instance is destroyed too.
        startNextService().destroy();
    }

    /**
     * CONNECTIVITY_ACTION broadcasts show and hide the no-internet banner on the home screen as
     * the network goes and comes back.
     */
    @Test
    public void losingTheNetworkShowsTheNoInternetBannerOnHomeUntilItComesBack() throws Exception {
        AppRunner.pairedAccount("bg-network@example.com", "secret123");
        Activity home = new AppRunner().signIn("bg-network@example.com", "secret123");
        View banner = home.findViewById(R.id.lblNoInternet);
        assertEquals(View.GONE, banner.getVisibility());
        // Keeps the connected NetworkInfo so the same object can be restored later.
        NetworkInfo online = connectivity().getActiveNetworkInfo();

        shadowOf(connectivity()).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so that the broadcast reaches its receiver before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(connectivity()).setActiveNetworkInfo(online);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * The landing screen, with nobody signed in, also reacts to losing the network.
     */
    @Test
    public void theLandingScreenShowsTheNoInternetBannerWhenTheNetworkGoes() {
        Activity main = new AppRunner().launch();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lblNoInternet).getVisibility());
    }

    /**
     * A request made after the server ended the session signs the app out to the landing screen
     * with an "Invalid token" toast, whichever comes first: the token being cleared or the main
     * thread seeing the refusal.
     */
    @Test
    public void whenTheServerEndsTheSessionTheAppSignsOutToTheLandingScreen() throws Exception {
        String token = AppRunner.pairedAccount("bg-revoked@example.com", "secret123");
        String router = AppRunner.ROUTER_ID;
        AppRunner app = new AppRunner();
        Activity home = app.signIn("bg-revoked@example.com", "secret123");
        // True only when MainActivity is on top and its LandingPageFragment is visible.
        Callable<Boolean> onLanding = () -> app.top() instanceof MainActivity && app.top().getFragmentManager().findFragmentByTag("LandingPageFragment").isVisible();
        endSessionAndCall(home);
        // the phone's wipe finishes before the main thread takes the refusal
        for (long end = System.currentTimeMillis() + 15000; ApplicationPreferences.getToken(home).length() > 0; Thread.sleep(50))
            if (System.currentTimeMillis() > end) throw new AssertionError("the phone was not wiped");
        Thread.sleep(500);

        app.until(onLanding, 15000);
        assertEquals("Invalid token", ShadowToast.getTextOfLatestToast());
        assertEquals("", ApplicationPreferences.getToken(app.top()));
        // The home stays active because the pause request carried the ended session.
        assertEquals("active", get("dashboard?device_id=" + router, token).getJSONObject("data").getString("internet_status"));

        // signed in again, a second session end signs out too, even when the refusal comes before the wipe
        home = app.logIn("bg-revoked@example.com", "secret123");
        // Nothing stored from the first sign-out may remain after signing in again.
        assertEquals("", ApplicationPreferences.getcustom_error_code(home));
        endSessionAndCall(home);
        app.until(onLanding, 15000);
        assertEquals("", ApplicationPreferences.getToken(app.top()));
    }

    /** The server ends the session of the app on home, which then calls it (pausing the whole home now). */
    static void endSessionAndCall(Activity home) throws Exception {
        // The logout is sent with the token the app itself holds, so the server ends exactly the
        // app's session; the pause tap after it then uses that ended token.
        AppRunner.call("DELETE", "users_logout", ApplicationPreferences.getToken(home), new JSONObject());
        home.findViewById(R.id.rytPauseUnpause).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lblNow).performClick();
    }

    /**
     * A login from a version the server refuses shows a custom error screen whose OK leads to the
     * Play Store link.
     */
    @Test
    public void anAppTooOldForTheServerIsSentToThePlayStore() throws Exception {
        AppRunner.pairedAccount("bg-old@example.com", "secret123");
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric's mutable PackageInfo lets the test change the version the app reports about
        // itself.
        PackageInfo installed = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        String version = installed.versionName;
        // The app reports "0.9", which the server refuses at login.
        installed.versionName = "0.9";
        try {
            AppRunner app = new AppRunner();
            app.launch();
            app.top().findViewById(R.id.lblLogIn).performClick();
            app.until(() -> app.top().findViewById(R.id.lblSignIn), 5000);
            ((TextView) app.top().findViewById(R.id.txtUserName)).setText("bg-old@example.com");
            ((TextView) app.top().findViewById(R.id.txtPassword)).setText("secret123");
            app.top().findViewById(R.id.lblSignIn).performClick();

            // The refusal takes the app to AlertDialogCustomErrorCodeActivity, and its alert is
            // awaited separately.
            app.until(() -> app.top() instanceof AlertDialogCustomErrorCodeActivity, 10000);
            Dialog alert = app.until(AppRunner::alertDialog, 5000);
            assertTrue(AppRunner.visibleTexts(alert.getWindow().getDecorView()).toString(), AppRunner.visibleTexts(alert.getWindow().getDecorView())
                    .contains("This version of the app is no longer supported. Please update it from the Play Store."));
            alert.findViewById(R.id.lblOK).performClick();

            // OK restarts MainActivity with the extra playstore set to "yes".
            Intent main = nextStartedActivity();
            assertEquals("yes", main.getStringExtra("playstore"));
            // Creating MainActivity from that intent makes it open the play_store_link URL with
            // ACTION_VIEW.
            Robolectric.buildActivity(MainActivity.class, main).setup();
            Intent store = nextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(application.getString(R.string.play_store_link), store.getDataString());
        } finally {
            installed.versionName = version; // the parsed package outlives this test in the sandbox
        }
    }

    /**
     * With Utilities.exception_email on, an uncaught exception on any thread leads to an
     * ACTION_SEND intent holding the stack trace, and the process is killed.
     */
    @Test
    public void withCrashReportsOnAnUncaughtCrashIsHandedToAnEmailAppAndTheAppEnds() throws Exception {
        // Keeps the JVM's handler and security manager so the finally block can put them back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager security = System.getSecurityManager();
        Utilities.exception_email = true;
        try {
            new AppRunner().launch();
            // The handler ends the process with System.exit after killProcess; keep this JVM.
            System.setSecurityManager(new SecurityManager() {
                // Both checkPermission overrides allow everything, so only checkExit has any
                // effect.
                @Override public void checkPermission(Permission perm) { }
                @Override public void checkPermission(Permission perm, Object context) { }
                // Makes System.exit throw inside the worker thread, which ends that thread and
                // leaves the test JVM running.
                @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            });
            // The exception escapes a thread with no handler of its own, so it reaches the default
            // handler that the app installed at launch.
            Thread worker = new Thread(() -> { throw new IllegalStateException("the disk is full"); });
            worker.start();
            worker.join();
            // Restored right after join so that what follows runs under the usual manager; the
            // finally block covers the failure path.
            System.setSecurityManager(security);

            Intent report = nextStartedActivity();
            assertEquals(Intent.ACTION_SEND, report.getAction());
            assertTrue(report.getStringExtra(Intent.EXTRA_TEXT), report.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: the disk is full"));
            assertEquals("crash report", report.getStringExtra(Intent.EXTRA_SUBJECT));
            // The process is recorded as killed by the shadow, which does not end the JVM.
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            System.setSecurityManager(security);
            Thread.setDefaultUncaughtExceptionHandler(before);
            Utilities.exception_email = false;
        }
    }

    /**
     * At launch, delayed pauses whose time has passed are removed from all three stores, and
     * future ones are kept.
     */
    @Test
    public void atStartDelayedPausesWhoseTimeHasPassedAreDroppedAndLaterOnesKept() {
        Application application = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() / 1000;
        // 60 seconds overdue, so launch resets it to 0.
        ApplicationPreferences.setDelayedPauseDashBoard(application, now - 60);
        // Of the three entries, the first two are 60 s and 30 s overdue and are dropped; only the
        // third, due in 240 s, remains.
        ApplicationPreferences.setDelayedPauseUserLevel(application, "[{\"user_name\":\"Emma\",\"user_id\":\"user_2\",\"pause_time\":" + (now - 60)
                + "},{\"user_name\":\"Family\",\"user_id\":\"user_1\",\"pause_time\":" + (now - 30)
                + "},{\"user_name\":\"Liam\",\"user_id\":\"user_3\",\"pause_time\":" + (now + 240) + "}]");
        // Five seconds overdue is enough to drop the only device-level entry, which leaves "[]".
        ApplicationPreferences.setDelayedPauseDeviceLevel(application, "[{\"device_name\":\"Xbox\",\"device_id\":\"48:a6:b8:20:c3:07\",\"user_id\":\"user_3\",\"pause_time\":" + (now - 5) + "}]");

        new AppRunner().launch();

        assertEquals(0L, (long) ApplicationPreferences.getDelayedPauseDashBoard(application));
        assertEquals("[{\"user_name\":\"Liam\",\"user_id\":\"user_3\",\"pause_time\":" + (now + 240) + "}]", ApplicationPreferences.getDelayedPauseUserLevel(application));
        assertEquals("[]", ApplicationPreferences.getDelayedPauseDeviceLevel(application));
    }

    //region helpers

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The next activity the app asked for, after the main looper has run. */
    static Intent nextStartedActivity() {
        // Idling first lets start requests posted to the main looper be recorded before the next
        // one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** What the system does with the next service the app asked to start: creates it and delivers the intent. */
    static ServiceController<DelayedPauseService> startNextService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A null intent is turned into a null class name, so the assertion fails with a message
        // rather than a NullPointerException.
        assertEquals(DelayedPauseService.class.getName(), intent == null ? null : intent.getComponent().getClassName());
        // Flags 0 and start id 1 are passed to onStartCommand as the system would pass them for a
        // first start.
        return Robolectric.buildService(DelayedPauseService.class, intent).create().startCommand(0, 1);
    }

    static List<JobInfo> pendingJobs() {
        // Only jobs still scheduled are listed; a job that ended its chain is no longer there.
        return ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    /** What the system does when a scheduled job's time comes: starts its service and calls onStartJob. */
    @SuppressWarnings("unchecked")
    static JobService runJob(JobInfo job) throws Exception {
        // The service class is loaded from the name in the JobInfo, so whichever JobService the
        // app scheduled gets created.
        JobService service = Robolectric.buildService((Class<? extends JobService>) Class.forName(job.getService().getClassName())).create().get();
        // JobParameters has no public constructor, so reflection is used; the argument list must
        // match the constructor of the SDK that Robolectric runs, and only the job id and both
        // extras carry values.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        // Stored for tests that check whether the job asked to keep running.
        moreWork = service.onStartJob(params);
        return service;
    }

    /** What the last runJob's onStartJob returned: whether the job goes on after it. */
    static boolean moreWork;

    //endregion
}
