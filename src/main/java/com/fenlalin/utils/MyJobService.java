/*
 * Runs as a JobScheduler job that fires delayed internet pauses stored in app preferences: one
 * app-wide time, plus JSON arrays of per-user and per-device times, all compared as epoch seconds.
 * Each onStartJob run calls checkForDelayedPauses, which clears any time within 30 seconds of now
 * and hands it to a pause task on its own single-thread executor. While any time is still stored,
 * the job schedules another run 5 to 10 seconds later. The pause tasks POST to the pause API, set
 * and clear a shared in-progress preference, refresh cached dashboard or user data in SQLite
 * tables, and broadcast so screens reload. Failures and offline cases post a local notification.
 */
package com.fenlalin.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.fenlalin.R;
import com.fenlalin.activities.SplashActivity;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JobService and JobScheduler first appear in API 21, so the whole class is marked for that level;
 * the annotation silences lint and adds no runtime check.
 */
@TargetApi(21)
public class  MyJobService extends JobService {

    /** The messenger to pass to the activity */
    private Messenger mActivityMessenger;
    /** Log tag */
    private static final String TAG = MyJobService.class.getSimpleName();
    /** Key to extract pending intent */
    public static final String MESSENGER_INTENT_KEY = "com.fenlalin.MESSENGER_INTENT_KEY";
    /** Key to work duration */
    public static final String WORK_DURATION_KEY ="com.fenlalin.WORK_DURATION_KEY";
    /** Messages for communicating with activity */
    public static final int MSG_COLOR_START = 2, MSG_COLOR_STOP = 3;


    /**
     * Each schedule call in onStartJob uses the current value and then increments it, so jobs
     * scheduled from one service instance get ids 1, 2, 3 and so on. A fresh instance starts again
     * at 1. JobScheduler replaces a pending job that has the same id.
     */
    int jobId = 1;

    /**
     * Lifecycle hook that only adds a log line after the framework setup; no state is prepared
     * here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Utilities.logI("Service created");
    }

    /**
     * Logs teardown; nothing is released here, and any executor threads already submitted keep
     * running on their own.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Utilities.logI("Service destroyed");
    }

    /**
     * Reached only when the service is started with startService, not on a JobScheduler run. It
     * expects a non-null intent, because the extra is read without a check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags,
                              int startId) {

        // JobScheduler binds to the service instead of starting it, so this field stays null
        // unless the service was also started with this extra.
        mActivityMessenger = (Messenger) intent.getParcelableExtra(MESSENGER_INTENT_KEY);

        // START_NOT_STICKY tells the system not to recreate the service after it is killed when no
        // start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * JobService callbacks run on the main thread, so this method only reads preferences here and
     * pushes every network request onto executor threads. Returning true keeps the job alive until
     * the posted runnable calls jobFinished.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {

        // The check does two things in one pass: it fires every pause that is due now, and it
        // reports whether any positive pause time was seen. A pause that fired in this run still
        // counts, so one more follow-up run is scheduled after it.
        boolean isAnydelayedPausesPresent = checkForDelayedPauses();

        if(!isAnydelayedPausesPresent){

            // This branch schedules no follow-up job, so the self-rescheduling chain stops here
            // unless something else schedules the job again.
            Utilities.cancelAllJobSchedules(FenlalinApplication.getContext(), "My Job Service");

        } else {
            // Reports the start with the job id; sendMessage returns at once when no messenger was
            // set by onStartCommand.
            sendMessage(MSG_COLOR_START, params.getJobId());
            // PersistableBundle.getLong returns 0 when the key is absent, so a job built without
            // this extra finishes almost at once. Jobs scheduled below carry 2000, so they finish
            // about 2 seconds after they start.
            long duration = params.getExtras().getLong(WORK_DURATION_KEY);

            // Set up handler after specified duration is elapsed
            Handler handler = new Handler();
            // The Handler is created on the main thread and posts there; the job counts as running
            // until this runnable calls jobFinished with false, which asks for no retry.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMessage(MSG_COLOR_STOP, params.getJobId());
                    jobFinished(params, false);
                }
            }, duration);

            // A new job that targets this same service, so each run queues the next one and the
            // checks repeat while pauses stay stored.
            JobInfo.Builder builder = new JobInfo.Builder(jobId++, new ComponentName(this, MyJobService.class));

            // The latency string is parsed and scaled to milliseconds: "5" gives 5 × 1000 = 5000
            // ms before the next run may start.
            String delay = "5"; // 5 seconds

            if (!TextUtils.isEmpty(delay))
                builder.setMinimumLatency(Long.valueOf(delay) * 1000);
            // The override deadline of "10" gives 10000 ms. At that point JobScheduler runs the
            // job even if the unmetered-network and idle constraints set below are not met, so
            // runs stay about 5 to 10 seconds apart.
            String deadline = "10"; // 10 seconds
            if (!TextUtils.isEmpty(deadline))
                builder.setOverrideDeadline(Long.valueOf(deadline) * 1000);

            // With these two flags, the unmetered branch is the one taken; the ANY branch applies
            // only when requiresUnmetered is false and requiresAnyConnectivity is true.
            boolean requiresUnmetered = true;
            boolean requiresAnyConnectivity = false;
            if (requiresUnmetered) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            } else if (requiresAnyConnectivity) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
            // Idle is requested but charging is not; the 10-second override deadline still forces
            // a run when the device is not idle.
            builder.setRequiresDeviceIdle(true);
            builder.setRequiresCharging(false);

            // Extras, work duration
            PersistableBundle extras = new PersistableBundle();
            // Work duration is given in seconds as text; "2" becomes 2000 ms in the extras, and an
            // empty value would fall back to "1", or 1000 ms. The next run reads it back under
            // WORK_DURATION_KEY.
            String workDuration = "2";
            if (TextUtils.isEmpty(workDuration))
                workDuration = "1";
            extras.putLong(WORK_DURATION_KEY, Long.valueOf(workDuration) * 1000);
            builder.setExtras(extras);

            // Logs the id of the job that is running, not the id assigned to the job being
            // scheduled.
            Utilities.logI("Scheduling job : on start jobId : " + params.getJobId());
            // Schedule job
            JobScheduler tm = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Schedules the follow-up job built above.
            tm.schedule(builder.build());

        }

        // True while the handler above has the job to finish; with no pause left the job is done.
        return isAnydelayedPausesPresent;
    }

    /**
     * Called by the system when the job's constraints stop holding or the job is cancelled while
     * running; returning false means JobScheduler does not retry this job.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Stop tracking these job parameters, as we've 'finished' executing.
        sendMessage(MSG_COLOR_STOP, params.getJobId());
        // Logs which job the system stopped.
        Utilities.logI("on stop job: " + params.getJobId());

        // Return false to drop the job.
        return false;
    }
    /**
     * Reports a job state change; only logs when no callback messenger is set.
     */
    private void sendMessage(int messageID, @Nullable Object params) {
        if (mActivityMessenger == null) {
            Utilities.logI("Service is bound, not started");
            return;
        }
    }

    /**
     * Checks three independent sources in order (app-wide, per-user, per-device), each in its own
     * try, so a failure in one section does not skip the others. For each positive stored time, it
     * fires the pause when the time is within 30 seconds of now. It returns true if any positive
     * time was seen in this pass.
     */
    private boolean checkForDelayedPauses(){

        // Set to true as soon as any section sees a positive time and never reset, so the result
        // is an OR across all three sections.
        boolean isAnyDelayedPausesPresent = false;

        // Dashboard pause check
        try {
            // The stored value is an epoch time in seconds; 0 or a negative value means no
            // app-wide pause is pending.
            long dashBoardLevelPause = ApplicationPreferences.getDelayedPauseDashBoard(FenlalinApplication.getContext());
            if(dashBoardLevelPause > 0  ) {

                isAnyDelayedPausesPresent = true;

                // Milliseconds are divided by 1000 so they can be compared with the stored
                // seconds.
                long currentTime = System.currentTimeMillis() / 1000;
                Utilities.logI("Running dashBoardLevelPause " + currentTime);

                boolean callDelayedPause = false;

                // Absolute gap in seconds between now and the stored time; equal times leave it at
                // 0. With a stored time of 1000 and now 990, the gap is 10, so a pause up to 30
                // seconds early also fires.
                long duration = 0;
                if(currentTime > dashBoardLevelPause)
                    duration = currentTime - dashBoardLevelPause;
                else if(dashBoardLevelPause > currentTime)
                    duration = dashBoardLevelPause - currentTime;


                try {
                    // A pause fires only when its stored time is within 30 seconds of now, in
                    // either direction. That window is wider than the 5 to 10 second gap between
                    // runs, so a due time is not stepped over. With a stored time of 1000, now
                    // 1025 gives 25 and fires, and now 1031 gives 31 and does not. A time passed
                    // by more than 30 seconds never fires; it is dropped, as at the start.
                    if(duration <= 30){
                        callDelayedPause = true;
                        Utilities.logI("dashBoardLevelDelayedPause Running both times are same " + dashBoardLevelPause + "   currentTime   " + currentTime + "  duration " + duration);
                    } else if (currentTime > dashBoardLevelPause) {
                        ApplicationPreferences.setDelayedPauseDashBoard(FenlalinApplication.getContext(), 0);
                    }

                    if (callDelayedPause) {

                        // The stored time is cleared before the request is sent, so the next run 5
                        // to 10 seconds later does not fire the same pause again while the request
                        // is in flight or after it fails.
                        ApplicationPreferences.setDelayedPauseDashBoard(FenlalinApplication.getContext(), 0);
                        // Each fired pause gets its own single-thread executor; shutdown right
                        // after submit lets the queued task finish and then ends the thread, and
                        // nothing waits for the result.
                        if (Utilities.haveInternetOnlyCheck(FenlalinApplication.getContext())) {
                            ExecutorService exe = Executors.newSingleThreadExecutor();
                            exe.submit(new PauseUnPauseDashBoardTask("pause"));
                            exe.shutdown();
                        } else {
                            Utilities.logI("Internet status is OFF while sending the Dashboard delayed pause");
                            // Offline, the stored time has already been cleared, so this pause is
                            // not retried. The user gets a notification, and the broadcasts below
                            // tell listening screens to reload.
                            sendLocalNotification(FenlalinApplication.getContext().getResources().getString(R.string.internet_not_connected));

                            try {
                                // Implicit broadcasts carrying only an action string; receivers
                                // registered for these actions elsewhere decide what to reload.
                                Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                                FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                            } catch (Exception ignored) {
                            }

                            try {
                                Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                                FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logI("Running error in dashBoardLevelPause : " + e.getLocalizedMessage());
                }

            }

        } catch (Exception e) {

            // Any failure reading the app-wide value, for example from the preference getter,
            // resets it to 0, so a bad value is not retried on every run.
            ApplicationPreferences.setDelayedPauseDashBoard(FenlalinApplication.getContext(),0);
            Log.e("Log","Running new dashBoardLevelPause error : "+e.getLocalizedMessage());


        }

        // Users pause check
        try {
            // The per-user preference holds a JSON array whose entries need pause_time, user_name
            // and user_id. Text that is not a JSON array throws here, and the error is logged with
            // no user checked.
            JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(FenlalinApplication.getContext()));

            for (int i = 0; i < jsonArrayUsers.length(); i++) {

                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);

                // getLong and getString throw when a key is missing; that exception reaches the
                // outer catch and ends the loop, so later entries are not checked in this run.
                long userLevelDelayedPause = jsonObject.getLong("pause_time");
                String user_name = jsonObject.getString("user_name");

                // Entries with pause_time 0 or less are skipped and do not keep the job alive.
                if (userLevelDelayedPause > 0) {

                    isAnyDelayedPausesPresent = true;

                    long currentTime = System.currentTimeMillis() / 1000;
                    Utilities.logI("Running userLevelPause " + currentTime + "  " + user_name);

                    boolean callDelayedPause = false;

                    long duration = 0;
                    if (currentTime > userLevelDelayedPause)
                        duration = currentTime - userLevelDelayedPause;
                    else if (userLevelDelayedPause > currentTime)
                        duration = userLevelDelayedPause - currentTime;

                    try {
                        if (duration <= 30) {
                            callDelayedPause = true;
                            Utilities.logI("userLevelDelayedPause Running both times are same " + userLevelDelayedPause + "   currentTime   " + currentTime + "  duration " + duration);
                        } else if (currentTime > userLevelDelayedPause) {
                            // A user pause more than 30 seconds in the past is removed from the
                            // stored array without being sent.
                            deleteUserDelayedPause(jsonObject.getString("user_id"));
                        }
                        if (callDelayedPause) {

                            // deleteUserDelayedPause rewrites the preference from a new parse,
                            // while this loop keeps walking its own array parsed earlier, so the
                            // remaining entries are still visited.
                            deleteUserDelayedPause(jsonObject.getString("user_id"));
                            if (Utilities.haveInternetOnlyCheck(FenlalinApplication.getContext())) {
                                ExecutorService exe = Executors.newSingleThreadExecutor();
                                // The task takes both id and name: the id goes in the request, and
                                // the name is used only in failure notifications.
                                exe.submit(new PauseUnPauseUserTask(jsonObject.getString("user_id"), jsonObject.getString("user_name")));
                                exe.shutdown();
                            } else {

                                Utilities.logI("Internet status is OFF while sending the UserLevel delayed pause UserName : " + jsonObject.getString("user_name"));

                                try {
                                    Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                                    FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                                } catch (Exception ignored) {
                                }
                                try {
                                    Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                                    FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                                } catch (Exception ignored) {
                                }
                                // Offline, the user entry is already removed, so only this
                                // notification tells the user that the pause was not applied.
                                sendLocalNotification(FenlalinApplication.getContext().getResources().getString(R.string.internet_not_connected));
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Log", "Running error in userLevelDelayedPause : " + e.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Log", "Running new userLevelDelayedPause error ; " + e.getLocalizedMessage());
        }

        // Devices pause check
        try {

            // Same layout as the user array, keyed by device_id and device_name; the device's
            // pause time is sent with scope client_device_id.
            JSONArray jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(FenlalinApplication.getContext()));

            for (int i = 0; i < jsonArrayDevices.length(); i++) {

                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);

                // A missing pause_time or device_name throws here, outside the inner try, and ends
                // the device loop through the outer catch.
                long deviceLevelDelayedPause = jsonObject.getLong("pause_time");
                String device_name = jsonObject.getString("device_name");
                if (deviceLevelDelayedPause > 0) {

                    isAnyDelayedPausesPresent = true;

                    long currentTime = System.currentTimeMillis() / 1000;
                    Utilities.logI("Running deviceLevelPause : " + currentTime + "   " + device_name);

                    // Unlike the other two sections, the gap calculation sits inside the inner
                    // try; a failure here skips only this entry, and the loop goes on.
                    try {

                        boolean callDelayedPause = false;

                        long duration = 0;
                        if (currentTime > deviceLevelDelayedPause)
                            duration = currentTime - deviceLevelDelayedPause;
                        else if (deviceLevelDelayedPause > currentTime)
                            duration = deviceLevelDelayedPause - currentTime;

                        if (duration <= 30) {
                            callDelayedPause = true;
                            Utilities.logI("deviceLevelDelayedPause Running both times are same " + deviceLevelDelayedPause + "   currentTime   " + currentTime + "  duration " + duration);
                        } else if (currentTime > deviceLevelDelayedPause) {
                            // A device pause more than 30 seconds in the past is dropped from the
                            // stored array without a request.
                            deleteDeviceDelayedPause(jsonObject.getString("device_id"));
                        }

                        if (callDelayedPause) {

                            deleteDeviceDelayedPause(jsonObject.getString("device_id"));
                            if (Utilities.haveInternetOnlyCheck(FenlalinApplication.getContext())) {
                                ExecutorService exe = Executors.newSingleThreadExecutor();
                                // The device id is sent as client_id by the task; the name is used
                                // in its failure notification.
                                exe.submit(new PauseUnPauseDeviceTask(jsonObject.getString("device_id"), device_name));
                                exe.shutdown();
                            } else {
                                Utilities.logI("Internet status is OFF while sending the DeviceLevel delayed pause DeviceName : " + jsonObject.getString("device_name"));

                                try {
                                    Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                                    FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                                } catch (Exception ignored) {
                                }
                                try {
                                    Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                                    FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                                } catch (Exception ignored) {
                                }
                                sendLocalNotification(FenlalinApplication.getContext().getResources().getString(R.string.internet_not_connected));
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Log", "Running error in deviceLevelDelayedPause : " + e.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Log", "Running new deviceLevelDelayedPause error ; " + e.getLocalizedMessage());
        }

        // True even when every pause seen in this pass has just fired and been cleared; the run
        // after that finds nothing and ends the chain.
        return isAnyDelayedPausesPresent;

    }

    /**
     * JSONArray.remove is available from API 19, hence the KITKAT marker. The method removes
     * stored entries whose user_id matches and writes the array back as a string. Any exception,
     * including an entry without user_id, is swallowed before the write, so the preference is left
     * as it was. It is called both from the check loop and from pause task threads.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteUserDelayedPause(String user_id){
        try {
            JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(FenlalinApplication.getContext()));

            Utilities.logI("jsonArrayUsers : 1 " + jsonArrayUsers);

            for(int i=0;i<jsonArrayUsers.length();i++) {
                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                if (jsonObject.getString("user_id").equals(user_id)) {
                    jsonObject.put("pause_time",0);
                    jsonArrayUsers.remove(i);
                }

            }

            Utilities.logI("jsonArrayUsers : 2 " + jsonArrayUsers);

            // The result is written back only when the whole pass succeeds; a removal is not saved
            // on its own.
            ApplicationPreferences.setDelayedPauseUserLevel(FenlalinApplication.getContext(),jsonArrayUsers.toString());
        }catch (Exception e){

        }
    }

    /**
     * Device counterpart of deleteUserDelayedPause, matching on device_id; it also writes nothing
     * when any exception occurs during parsing or matching.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteDeviceDelayedPause(String device_id){
        try {
            JSONArray jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(FenlalinApplication.getContext()));

            Utilities.logI("jsonArrayDevices : 1 " + jsonArrayDevices);

            for(int i=0;i<jsonArrayDevices.length();i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                if (jsonObject.getString("device_id").equals(device_id)) {
                    jsonObject.put("pause_time",0);
                    jsonArrayDevices.remove(i);
                }
            }

            Utilities.logI("jsonArrayDevices : 2 " + jsonArrayDevices);

            ApplicationPreferences.setDelayedPauseDeviceLevel(FenlalinApplication.getContext(),jsonArrayDevices.toString());
        }catch (Exception e){

        }
    }

    /**
     * Posts a high-importance notification that opens SplashActivity when tapped. Errors are
     * caught and logged inside, but the method still declares throws Exception, so every caller
     * must wrap it. Callers use it for offline cases and for failed pause requests.
     */
    @TargetApi(android.os.Build.VERSION_CODES.O)
    private void sendLocalNotification(String strMessage) throws Exception {

        try {
            // Fallback channel id used if the resource lookup below throws.
            String channelId = "5550100000";
            try {
                channelId = getResources().getString(R.string.default_notification_channel_id);
            } catch (Exception ignored) {
            }
            // Invoking the default notification service
            Intent intent = new Intent(this, SplashActivity.class);
            // NEW_TASK is needed to start an activity from a service context; together with
            // CLEAR_TASK, a tap discards the app's existing task and starts fresh at the splash
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Request code 0 with FLAG_ONE_SHOT makes the pending intent usable only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.notification_icon_small)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(strMessage)
                    .setAutoCancel(true)
                    .setChannelId(channelId)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            // Turn on notification

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Acquiring with a timeout releases the wake lock by itself after 3000 ms, so no
            // release call is needed on any path.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
            wl.acquire(3000); // Wake up for 3 seconds

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The id is random in the range 0 to 8999, so successive failure notifications usually
            // stack instead of replacing each other; two with the same id replace one another.
            int randomNum = 0;
            try {
                Random rand = new Random();
                randomNum = rand.nextInt(9000);
            } catch (Exception ignored) {
            }
            Utilities.logI("DelayedPause NotificationGenerator id : " + randomNum);

            // Notification channels exist only from Android O. Creating a channel whose id already
            // exists does not change its importance, so the call is safe to repeat on every
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationManager.notify(randomNum, notificationBuilder.build());
            Utilities.logI("Showing LocalNotifications for : " + strMessage);
        } catch (Exception e){
            Utilities.logErrors("in showing LocalNotifications when there is no Internet connection while making the Delayed Pause");
        }
    }

    /**
     * Marks a device as paused in its cached details without a network call. It looks up the
     * tbl_OfflineCache row stored under the full device-details URL, sets data.internet_status to
     * "paused", and writes the row back under the same key. The key is api_url + command + "/" +
     * own device id + "/" + device_id, so a row is found only if it was cached under exactly that
     * string.
     */
    void SaveDeviceDetailsWithInternetStatusOfflineTask(String device_id, DatabaseConnection dbConnect){

        String status = "";
        String api_url = FenlalinApplication.getContext().getResources().getString(R.string.API_SERVER_URL);
        String api_command = FenlalinApplication.getContext().getResources().getString(R.string.get_device_details_api);

        String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(FenlalinApplication.getContext())+"/"+device_id;
        // The lookup is bracketed by a transaction on the same writable database used for the
        // write below.
        dbConnect.getWritableDatabase().beginTransaction();
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();

        // Only the first matching row is read. With no cached row, the cursor is closed and the
        // method returns with no write and no broadcast.
        if(c.getCount() > 0){
            c.moveToNext();
            String strResponse = c.getString(c.getColumnIndex("data"));
            c.close();
            try{

                JSONObject obj = new JSONObject(strResponse);

                // status defaults to an empty string and is compared ignoring case, so "ok" and
                // "OK" both pass, and a missing status skips the update.
                if(obj.has("status"))
                    status = obj.getString("status");

                if (status.equalsIgnoreCase("ok")) {

                    if (obj.has("data")) {

                        JSONObject dataObj = obj.getJSONObject("data");
                        try {

                            // Alias of dataObj, so the change is made in place and every other
                            // cached field is kept; for example,
                            // {"status":"ok","data":{"internet_status":"active","name":"x"}} is
                            // rewritten with internet_status "paused" and name still "x".
                            JSONObject jsonObject = dataObj;

                            jsonObject.put("internet_status","paused");
                            JSONObject jsonObjectnew = new JSONObject();

                            jsonObjectnew.put("status","ok");
                            jsonObjectnew.put("data",jsonObject);

                            Utilities.logEwithoutLogStore("Saving device details with PortFrwd changes : "+complete_url+"/   ::::::   "+jsonObjectnew);

                            final ContentValues values = new ContentValues();
                            values.put("unique_id", complete_url);
                            values.put("data", jsonObjectnew.toString());
                            // insert_time is stored as millisecond text, matching how the other
                            // cache writes in this class record it.
                            values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                            try {
                                dbConnect.getWritableDatabase().beginTransaction();
                                // CONFLICT_REPLACE resolves a unique-key clash by deleting the old
                                // row and inserting the new one.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();

                                Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 1 : "+e.getLocalizedMessage());

                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 2 : "+e.getLocalizedMessage());

                        }

                    }
                }

            } catch (Exception e){

                // A parse failure returns before the broadcast, so screens are not told to reload.
                Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask : "+e.getLocalizedMessage());
                return;

            }

            try {
                // Sent whenever the cached response parses, even if its status was not ok or it
                // had no data and nothing was rewritten.
                Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                FenlalinApplication.getContext().sendBroadcast(intentDashboard);
            } catch (Exception ignored) {
            }

        } else {
            c.close();
        }
    }


    /**
     * Refreshes the dashboard. It GETs the dashboard API for this device, copies the server's
     * internet status into the total-pause preference, caches the raw response in
     * tbl_OfflineCache, and broadcasts to three screens. Without internet, nothing happens and
     * nothing is broadcast.
     */
    class GetDashBoardTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "";
        DatabaseConnection dbConnect;

        public GetDashBoardTask(DatabaseConnection dbConnect) {
            this.dbConnect = dbConnect;
        }

        public void run() {
            try {

                if (Utilities.haveInternet(FenlalinApplication.getContext())) {
                    String api_url = FenlalinApplication.getContext().getResources().getString(R.string.API_SERVER_URL);
                    // This local variable hides the field of the same name, and its value alone,
                    // not the full URL, becomes the cache key below.
                    String api_command = FenlalinApplication.getContext().getResources().getString(R.string.dashboard_api);
                    ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                    lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(FenlalinApplication.getContext())));
                    ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                    lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(FenlalinApplication.getContext())));
                    OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(FenlalinApplication.getContext());
                    okHttpHelper.setConnectionTimeout(15);
                    okHttpHelper.setWriteTimeout(15);
                    okHttpHelper.setReadTimeout(15);
                    okHttpHelper.setApiUrl(api_url + api_command);
                    okHttpHelper.setHeaders(lstHeaders);
                    okHttpHelper.setParameters(lstParams);
                    okHttpHelper.setMethod("get");
                    strResponse = okHttpHelper.execute();

                    // Kept in its own try, so a reply without data or internet_status still gets
                    // cached below. For example, data.internet_status "active" stores "un-paused",
                    // and any other value, such as "paused", stores "paused".
                    try {
                        JSONObject obj = new JSONObject(strResponse);
                        JSONObject object = obj.getJSONObject("data");
                        if(object.getString("internet_status").equals("active")){
                            ApplicationPreferences.setTotalPause(FenlalinApplication.getContext(),"un-paused");
                        } else {
                            ApplicationPreferences.setTotalPause(FenlalinApplication.getContext(),"paused");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    String status = "";
                    // The response is parsed again here; text that is not JSON throws to the outer
                    // catch, which broadcasts only the dashboard action.
                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status"))
                        status = obj.getString("status");
                    // The status must be exactly "ok" (case-sensitive) before the response is
                    // cached and the three broadcasts are sent.
                    if (status.equals("ok")) {

                        ContentValues values = new ContentValues();
                        values.put("unique_id", api_command);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            // With REPLACE, the single dashboard row keyed by the command string
                            // is overwritten on each refresh.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }

                        try {
                            Intent intentDashboard = new Intent("DashboardFragment.DelayedPause");
                            FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                        } catch (Exception ignored) {
                        }

                        try {
                            Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                            FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                        } catch (Exception ignored) {
                        }

                        try {
                            Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                            FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure, only the dashboard is told to reload; the user and device
                // screens get no broadcast from this path.
                Utilities.logI("Error calling dashboard refresh after delayed pause 2 : "+e.getLocalizedMessage());

                try {
                    Intent intentDashboard = new Intent("DashboardFragment.DelayedPause");
                    FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                } catch (Exception ignored) {
                }

            }
        }
    }


    /**
     * Sends the app-wide pause or unpause request (scope "all", action = mode); this class only
     * ever passes "pause". On an ok reply, it starts a dashboard refresh, clears the stored
     * app-wide time and sets the total-pause preference. Every path clears the in-progress flag,
     * and failures clear the stored time and notify the user.
     */
    class PauseUnPauseDashBoardTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "";

        public PauseUnPauseDashBoardTask(String mode) {
            this.mode = mode;
        }

        public void run() {
            Utilities.logI("dashBoardLevel Delayed Pause API is being called");
            // Marked before the request and cleared right after execute returns, so the flag spans
            // only the network call; each failure path clears it again.
            ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),true);
            try {
                String api_url = FenlalinApplication.getContext().getResources().getString(R.string.API_SERVER_URL);
                api_command = FenlalinApplication.getContext().getResources().getString(R.string.internet_pause_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(FenlalinApplication.getContext())));
                lstParams.add(new FormDataModel("action", mode));
                lstParams.add(new FormDataModel("scope", "all"));
                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(FenlalinApplication.getContext())));
                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(FenlalinApplication.getContext());
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                // The form is posted as multipart form data, while the header list still names the
                // urlencoded content type.
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);

                JSONObject jsonObj = new JSONObject(strResponse);

                if(jsonObj.has("status")){
                    status = jsonObj.getString("status");
                    Utilities.logI("dashBoardLevel Delayed Pause API is completed : status - "+status);
                    if(jsonObj.has("message"))
                        message = jsonObj.getString("message");
                    if(status.equals("ok")){

                        try {
                            // The same create, setLog, open sequence is used before every refresh
                            // in this class; the opened connection is handed to the refresh task.
                            DatabaseConnection dbConnect = DatabaseConnection.getConnection();
                            dbConnect.createDataBase();
                            dbConnect.setLog(false);
                            dbConnect.openDataBase();

                            ExecutorService exe = Executors.newSingleThreadExecutor();
                            // The refresh runs on its own thread, and its network call goes on
                            // while this thread continues to the preference updates below.
                            exe.submit(new GetDashBoardTask(dbConnect));
                            exe.shutdown();

                        }catch (Exception e){
                            try {
                                Utilities.logI("Error calling dashboard refresh after delayed pause : " + e.getLocalizedMessage());
                            } catch (Exception e1) {
                                Utilities.logI("Error calling dashboard refresh after delayed pause 1 : " + e1.getLocalizedMessage());
                            }
                        }

                        ApplicationPreferences.setDelayedPauseDashBoard(FenlalinApplication.getContext(),0);

                        // Any mode other than "pause" stores "un-paused". The refresh started
                        // above also writes this preference from the server's reply, so the later
                        // of the two writes is the one that stays.
                        if(mode.equals("pause"))
                            ApplicationPreferences.setTotalPause(FenlalinApplication.getContext(),"paused");
                        else
                            ApplicationPreferences.setTotalPause(FenlalinApplication.getContext(),"un-paused");
                    } else {
                        // Only a reply with a status other than "ok" notifies the user; a reply
                        // with no status at all, handled below, clears state silently.
                        sendLocalNotification("Internet delay pause for all users failed");
                        ApplicationPreferences.setDelayedPauseDashBoard(FenlalinApplication.getContext(),0);
                        ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);
                    }
                } else {
                    ApplicationPreferences.setDelayedPauseDashBoard(FenlalinApplication.getContext(),0);
                    ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);
                }
            } catch (Exception e) {
                // Network errors, timeouts and unparsable replies land here: the state is cleared,
                // the dashboard is told to reload, and the user is notified.
                ApplicationPreferences.setDelayedPauseDashBoard(FenlalinApplication.getContext(),0);
                ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);
                e.printStackTrace();
                Utilities.logI("dashBoardLevel Delayed Pause API is failed : "+e.getLocalizedMessage());
                try {
                    Intent intentDashboard = new Intent("DashboardFragment.DelayedPause");
                    FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                } catch (Exception ignored) {
                }
                try {
                    sendLocalNotification("Internet delay pause for all users failed");

                } catch (Exception ee){
                    Utilities.logI("dashBoardLevel Delayed Pause API showLocalNotification error : "+ee.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Reloads the full user list for this device and replaces tbl_UserList with it, then
     * broadcasts to the users and device-details screens. The broadcasts also go out when the
     * reply is not ok or has no users; only an exception limits them to the users action.
     */
    class getUsersList implements Runnable{

        String strResponse = "", status = "";
        DatabaseConnection dbConnect;

        public getUsersList(DatabaseConnection dbConnect) {
            this.dbConnect = dbConnect;
        }

        @Override
        public void run() {
            try {

                String api_url = FenlalinApplication.getContext().getResources().getString(R.string.API_SERVER_URL);
                String api_command = FenlalinApplication.getContext().getResources().getString(R.string.get_user_and_device_list);
                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(FenlalinApplication.getContext())));
                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(FenlalinApplication.getContext());
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                // This request has no parameters; the own device id is appended to the path
                // instead.
                okHttpHelper.setApiUrl(api_url + api_command + "/" + ApplicationPreferences.getDeviceID(FenlalinApplication.getContext()));
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                strResponse = okHttpHelper.execute();
                JSONObject jsonObjResponse = new JSONObject(strResponse);
                if (jsonObjResponse.has("status")) {
                    status = jsonObjResponse.getString("status");
                    if (status.equals("ok")) {
                        JSONObject jsonObj = jsonObjResponse.getJSONObject("data");
                        if (jsonObj.has("users")) {
                            JSONArray usersArr = jsonObj.getJSONArray("users");
                            // The delete and all inserts share one transaction. If an exception
                            // leaves before setTransactionSuccessful, endTransaction rolls back
                            // and the previous list stays whole.
                            dbConnect.getWritableDatabase().beginTransaction();
                            try {
                            dbConnect.getWritableDatabase().execSQL("delete from tbl_UserList");
                            for (int i = 0; i < usersArr.length(); i++) {
                                ContentValues values = new ContentValues();
                                JSONObject userObj = usersArr.getJSONObject(i);

                                if (userObj.has("user_id"))
                                    values.put("user_id", userObj.getString("user_id"));
                                if (userObj.has("user_name"))
                                    values.put("user_name", userObj.getString("user_name"));
                                if (userObj.has("number_of_devices"))
                                    values.put("number_of_devices", userObj.getString("number_of_devices"));
                                // Together with the next block, this fills active_hours with
                                // last_seen when present, otherwise with active_hours, otherwise
                                // with an empty string. For example,
                                // {"active_hours":"3","last_seen":"x"} stores "x".
                                if (userObj.has("active_hours"))
                                    values.put("active_hours", userObj.getString("active_hours"));
                                else
                                    values.put("active_hours", "");
                                if (userObj.has("last_seen"))
                                    values.put("active_hours", userObj.getString("last_seen"));
                                else if (!userObj.has("active_hours"))
                                    values.put("active_hours", "");
                                if (userObj.has("age_profile"))
                                    values.put("age_profile", userObj.getString("age_profile"));
                                if (userObj.has("filter_mode"))
                                    values.put("filter_mode", userObj.getString("filter_mode"));
                                if (userObj.has("profile_picture"))
                                    values.put("profile_picture", userObj.getString("profile_picture"));
                                if (userObj.has("internet_status"))
                                    values.put("internet_status", userObj.getString("internet_status"));
                                if (userObj.has("safe_search"))
                                    values.put("safe_search", userObj.getString("safe_search"));
                                if (userObj.has("youtube_safe_search"))
                                    values.put("youtube_safe_search", userObj.getString("youtube_safe_search"));
                                // bed_time and work_time are stored as JSON text; getJSONObject
                                // throws if either is present but not an object, which rolls back
                                // the whole list.
                                if (userObj.has("bed_time"))
                                    values.put("bed_time", userObj.getJSONObject("bed_time").toString());
                                if (userObj.has("work_time"))
                                    values.put("work_time", userObj.getJSONObject("work_time").toString());
                                // The devices array comes from the response data, not from the
                                // user entry, so every user row stores the same full device list.
                                if (jsonObj.has("devices"))
                                    values.put("devices", jsonObj.getJSONArray("devices").toString());
                                try {
                                    // String.replace removes every "user_" in the id, so "user_12"
                                    // gives index_id "12".
                                    if (userObj.has("user_id"))
                                        values.put("index_id", userObj.getString("user_id").replace("user_", ""));
                                } catch (Exception e){

                                }

                                // Only the first user in server order is marked selected; the
                                // other rows get no value for that column here.
                                if(i == 0)
                                    values.put("selected", "yes");

                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_UserList", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                            }
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            } finally {
                                dbConnect.getWritableDatabase().endTransaction();
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // On error, only the users screen is told to reload, and the method returns before
                // the device-details broadcast.
                Utilities.logI("Error calling users refresh after delayed pause 2 : "+e.getLocalizedMessage());
                try {
                    Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                    FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                } catch (Exception ignored) {
                }
                return;
            }

            try {
                Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                FenlalinApplication.getContext().sendBroadcast(intentDashboard);
            } catch (Exception ignored) {
            }

            try {
                Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                FenlalinApplication.getContext().sendBroadcast(intentDashboard);
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Pauses one user (scope user_id, action always "pause"). On an ok reply it broadcasts to the
     * dashboard, removes the stored entry, sets the restore flag, and then reloads the user list.
     * A non-ok reply, a reply without status, or an exception also removes the entry and clears
     * the in-progress flag, but returns before any reload.
     */
    class PauseUnPauseUserTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "", mode = "";
        String user_id = "";
        String userName = "";

        public PauseUnPauseUserTask(String user_id, String userName) {
            this.user_id = user_id;
            this.userName = userName;
        }

        public void run() {
            Utilities.logI("userLevel Delayed Pause API is being called");
            try {
                ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),true);
                String api_url = FenlalinApplication.getContext().getResources().getString(R.string.API_SERVER_URL);
                api_command = FenlalinApplication.getContext().getResources().getString(R.string.internet_pause_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(FenlalinApplication.getContext())));
                lstParams.add(new FormDataModel("scope", "user_id"));
                lstParams.add(new FormDataModel("action", "pause"));
                lstParams.add(new FormDataModel("user_id", user_id));
                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(FenlalinApplication.getContext())));
                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(FenlalinApplication.getContext());
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();
                // Cleared as soon as the call returns, before the reply is parsed.
                ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);
                JSONObject jsonObj = new JSONObject(strResponse);
                if(jsonObj.has("status")){

                    status = jsonObj.getString("status");
                    Utilities.logI("userLevel Delayed Pause API is completed : status - "+status);
                    if(jsonObj.has("message"))
                        message = jsonObj.getString("message");
                    if(status.equals("ok")) {
                        try {
                            Intent intentDashboard = new Intent("DashboardFragment.DelayedPause");
                            FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                        } catch (Exception ignored) {
                        }
                        // The entry was usually already removed by checkForDelayedPauses; removing
                        // it again is harmless because no entry matches the second time.
                        deleteUserDelayedPause(user_id);
                        // Set only on success; the flag is read outside this class.
                        ApplicationPreferences.setRestoreUSerDataApi(FenlalinApplication.getContext(), true);

                    } else {
                        // The user name is put into the failure text, so the user sees which pause
                        // failed.
                        sendLocalNotification("Internet delay pause for "+userName+" failed");
                        deleteUserDelayedPause(user_id);
                        ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(), false);
                        return;
                    }




                } else {
                    deleteUserDelayedPause(user_id);
                    ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);
                    return;
                }
            } catch (Exception x) {

                ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);

                x.printStackTrace();
                Utilities.logI("userLevel Delayed Pause API is failed : "+x.getLocalizedMessage());

                try {
                    // The entry is removed before the notification, so an exception thrown from
                    // sendLocalNotification cannot leave it stored.
                    deleteUserDelayedPause(user_id);
                    try {
                        Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                        FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                    } catch (Exception ignored) {
                    }
                    sendLocalNotification("Internet delay pause for "+userName+" failed");

                } catch (Exception ee){

                    Utilities.logI("userLevel Delayed Pause API showLocalNotification error : "+ee.getLocalizedMessage());

                }

                return;
            }

            // Reached only after an ok reply, since every other branch returns earlier.
            try {
                DatabaseConnection dbConnect = DatabaseConnection.getConnection();
                dbConnect.createDataBase();
                dbConnect.setLog(false);
                dbConnect.openDataBase();

                ExecutorService exe = Executors.newSingleThreadExecutor();
                // The user list is reloaded on a separate executor so this task's thread can end
                // right away.
                exe.submit(new getUsersList(dbConnect));
                exe.shutdown();
            } catch (Exception e) {

                try {
                    Utilities.logI("Error calling users refresh after delayed pause : " + e.getLocalizedMessage());
                } catch (Exception e1) {
                    Utilities.logI("Error calling users refresh after delayed pause 1 : " + e1.getLocalizedMessage());
                }
                return;
            }
        }
    }

    /**
     * Pauses one client device (scope client_device_id, with the device id sent as client_id). On
     * success it removes the stored entry, reloads the user list, and marks the device paused in
     * its cached details. Failure paths mirror the user task, but the exception path also
     * broadcasts to the device-details screen.
     */
    class PauseUnPauseDeviceTask implements Runnable {

        String strResponse = "", status = "", message = "", api_command = "";
        String device_id = "";
        String device_name = "";

        public PauseUnPauseDeviceTask(String device_id, String device_name) {
            this.device_id = device_id;
            this.device_name = device_name;
        }

        public void run() {
            Utilities.logI("deviceLevel Delayed Pause API is being called");
            try {
                ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),true);
                String api_url = FenlalinApplication.getContext().getResources().getString(R.string.API_SERVER_URL);
                api_command = FenlalinApplication.getContext().getResources().getString(R.string.internet_pause_api);
                ArrayList<FormDataModel> lstParams = new ArrayList<FormDataModel>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(FenlalinApplication.getContext())));
                lstParams.add(new FormDataModel("action", "pause"));
                lstParams.add(new FormDataModel("scope", "client_device_id"));
                lstParams.add(new FormDataModel("client_id", device_id));
                ArrayList<FormDataModel> lstHeaders = new ArrayList<FormDataModel>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(FenlalinApplication.getContext())));
                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(FenlalinApplication.getContext());
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();
                // Cleared right after the network call returns, as in the other pause tasks.
                ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);
                JSONObject jsonObj = new JSONObject(strResponse);
                if(jsonObj.has("status")){

                    status = jsonObj.getString("status");
                    Utilities.logI("deviceLevel Delayed Pause API is completed status : status - "+status);
                    if(jsonObj.has("message"))
                        message = jsonObj.getString("message");

                    if(status.equals("ok")){
                        try {
                            Intent intentDashboard = new Intent("DashboardFragment.DelayedPause");
                            FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                        } catch (Exception ignored) {
                        }
                        // On success the stored entry is removed, then control falls through to
                        // the refresh block after the try.
                        deleteDeviceDelayedPause(device_id);
                    } else {
                        // A non-ok reply notifies with the device name and returns without
                        // refreshing any cache.
                        sendLocalNotification("Internet delay pause for "+device_name+" failed");

                        deleteDeviceDelayedPause(device_id);
                        ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);
                        return;
                    }

                } else {
                    deleteDeviceDelayedPause(device_id);
                    ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);
                    return;
                }

            } catch (Exception x) {

                ApplicationPreferences.setPauseRequestInProgress(FenlalinApplication.getContext(),false);

                x.printStackTrace();
                Utilities.logI("deviceLevel Delayed Pause API is failed : "+x.getLocalizedMessage());

                try {

                    // The entry is removed before the broadcasts and the notification, so it is
                    // gone even if posting the notification throws.
                    deleteDeviceDelayedPause(device_id);
                    try {
                        Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                        FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                    } catch (Exception ignored) {
                    }
                    try {
                        Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                        FenlalinApplication.getContext().sendBroadcast(intentDashboard);
                    } catch (Exception ignored) {
                    }
                    sendLocalNotification("Internet delay pause for "+device_name+" failed");

                } catch (Exception ee){

                    Utilities.logI("deviceLevel Delayed Pause API showLocalNotification error : "+ee.getLocalizedMessage());

                }

                return;
            }

            try {
                DatabaseConnection dbConnect = DatabaseConnection.getConnection();
                dbConnect.createDataBase();
                dbConnect.setLog(false);
                dbConnect.openDataBase();

                ExecutorService exe = Executors.newSingleThreadExecutor();
                // The user-list reload runs on its own thread while the cached device details are
                // rewritten on this thread with the same connection.
                exe.submit(new getUsersList(dbConnect));
                exe.shutdown();

                // Writes internet_status "paused" into the cached details for this device and
                // broadcasts to the device-details screen when the cached row parses.
                SaveDeviceDetailsWithInternetStatusOfflineTask(device_id,dbConnect);

            }catch (Exception e) {

                try {
                    Utilities.logI("Error calling dashboard refresh after delayed pause : " + e.getLocalizedMessage());
                } catch (Exception e1) {
                    Utilities.logI("Error calling dashboard refresh after delayed pause 1 : " + e1.getLocalizedMessage());
                }
                return;
            }
        }
    }

}
