/*
 * Runs a one-second background poll that fires scheduled internet pauses stored in preferences at
 * three scopes: one epoch-second value for the whole account, and JSON arrays of per-user and
 * per-device entries. A timer tick checks each stored time against the clock within a 30-second
 * window. It clears the schedule, then either submits a pause runnable to a fresh single-thread
 * executor or, when the connectivity check fails, broadcasts refresh actions and posts a local
 * notification. Each pause runnable POSTs to the pause API and clears the in-progress flag. On
 * success it refreshes cached data in SQLite through further runnables and broadcasts so screens
 * reload. Every timer tick and runnable reads resources and preferences and sends broadcasts
 * through thisContext.
 */
package com.fenlalin.utils;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenlalin.R;
import com.fenlalin.activities.SplashActivity;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelayedPauseService extends Service {
    /**
     * Set in onCreate to a new instance built with the plain constructor, separate from the
     * running service.
     */
    DelayedPauseService notifyServiceReceiver;
    /**
     * Set to the service itself in onCreate. Android runs onCreate before onStartCommand, so it is
     * set before the timer is built; every tick and every inner runnable reaches resources,
     * preferences and broadcasts through it.
     */
    Context thisContext;
    /**
     * Replaced on each onStartCommand after the previous one is cancelled, so only one timer ticks
     * at a time.
     */
    private Timer mTimer;
    /**
     * Rebuilt by initializeTimerTask on each start. A cancelled TimerTask cannot be scheduled
     * again, so the old instance is never reused.
     */
    private TimerTask timerTask;

    @Override
    public void onCreate() {
        notifyServiceReceiver = new DelayedPauseService();
        thisContext = this;
        super.onCreate();
    }

    /**
     * The system creates the service through this public no-argument constructor; it only logs,
     * and the context is not ready until onCreate.
     */
    public DelayedPauseService() {
        Utilities.logI("DelayedPauseService here I am!");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only while started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Utilities.logI("Calling Delayed Pause service");
        try {
            // On the first start mTimer and timerTask are still null, so cancel throws a
            // NullPointerException that is caught and printed here, and the code goes on to build
            // the new timer. On a repeated start the old timer and task stop, so ticks do not
            // double up.
            try {
                mTimer.cancel();
                timerTask.cancel();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // A java.util.Timer runs its tasks on one background thread with fixed-delay repeats,
            // so ticks never overlap; a slow tick pushes the next one back.
            mTimer = new Timer();
            // Must run before schedule, which reads the timerTask field this call assigns.
            initializeTimerTask();
            // The first tick is after 1 s and then every 1 s. The period matters because in the
            // foreground a schedule fires only on a tick at or up to 30 seconds after the stored
            // value.
            mTimer.schedule(timerTask, 1000, 1000);
        } catch (Exception e) {

        }

        // If the process is killed, the system restarts the service and hands back the last
        // intent, so onStartCommand runs again and rebuilds the timer.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utilities.logI("DelayedPauseService onDestroy");
        try {
            // Sends a broadcast with this action as the service stops, so any receiver registered
            // for it is told.
            Intent broadcastIntent = new Intent("com.android.techtrainner");
            sendBroadcast(broadcastIntent);
        } catch (Exception e) {

        }
        try {
            // Stops further ticks; a tick already running finishes its work first.
            mTimer.cancel();
            timerTask.cancel();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Builds the task each tick runs. It checks the dashboard schedule, then the user list, then
     * the device list. Each scope sits in its own try block, so a failure in one still lets the
     * later scopes be checked in the same tick.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                try {
                    // A value of 0 or less means no account-wide pause is scheduled, so the rest
                    // of this block is skipped.
                    long dashBoardLevelPause = ApplicationPreferences.getDelayedPauseDashBoard(thisContext);
                    if (dashBoardLevelPause > 0) {
                        // Stored times are seconds since the epoch, so milliseconds are divided by
                        // 1000 and truncated before comparing.
                        long currentTime = System.currentTimeMillis() / 1000;
                        Utilities.logI("Running dashBoardLevelPause " + currentTime);

                        try {
                            boolean callDelayedPause = false;
                            // In the background the timer may drift, so allow up to 30 seconds either way
                            if (!ApplicationPreferences.getAppVisibility(getApplicationContext())) {
                                // Stays 0 when the two times are equal, which passes the check
                                // below.
                                long duration = 0;
                                if (currentTime > dashBoardLevelPause) {
                                    duration = currentTime - dashBoardLevelPause;
                                } else if (dashBoardLevelPause > currentTime) {
                                    duration = dashBoardLevelPause - currentTime;
                                }

                                if (duration <= 30) {
                                    callDelayedPause = true;
                                    Utilities.logI("dashBoardLevelDelayedPause Running both times are same " + dashBoardLevelPause + "   currentTime   " + currentTime + "  duration " + duration);
                                }
                            } else if (currentTime >= dashBoardLevelPause && currentTime - dashBoardLevelPause <= 30) {
                                callDelayedPause = true;
                                Utilities.logI("dashBoardLevelDelayedPause Running both times are same " + dashBoardLevelPause + "   currentTime   " + currentTime + "  equals ");
                            }

                            if (callDelayedPause) {
                                // Cleared before any request, so the next tick one second later
                                // cannot fire the same pause while the request is still running.
                                // Because this happens before the connectivity check, an offline
                                // attempt drops the schedule with no retry.
                                ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                                if (Utilities.haveInternetOnlyCheck(thisContext)) {
                                    // A new executor for each pause; shutdown after submit lets
                                    // the queued runnable finish and then ends the thread, so the
                                    // tick does not wait for the network call.
                                    ExecutorService exe = Executors.newSingleThreadExecutor();
                                    // The mode string becomes the API action parameter; the timer
                                    // only ever passes "pause".
                                    exe.submit(new PauseUnPauseDashBoardTask("pause"));
                                    exe.shutdown();
                                } else {
                                    Utilities.logI("Internet status is OFF while sending the Dashboard delayed pause");
                                    // sendLocalNotification catches every Exception inside itself,
                                    // so the two broadcasts below still run after it.
                                    sendLocalNotification(thisContext.getResources().getString(R.string.internet_not_connected));
                                    try {
                                        // Tells screens registered for these two actions to
                                        // reload, so they stop showing the pause as pending.
                                        Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                                        thisContext.sendBroadcast(intentDashboard);
                                    } catch (Exception e) {

                                    }
                                    try {
                                        Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                                        thisContext.sendBroadcast(intentDashboard);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (Exception e) {
                            Utilities.logI("Running error in dashBoardLevelPause : " + e.getLocalizedMessage());
                        }
                    }
                } catch (Exception e) {
                    // An error while reading the schedule clears it to 0; otherwise the same bad
                    // value would throw again on every tick.
                    ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                    Log.e("Log", "Running new dashBoardLevelPause error : " + e.getLocalizedMessage());
                }

                try {
                    // The user schedules are a JSON array string whose objects hold pause_time,
                    // user_name and user_id. If the string does not parse, the whole user scope is
                    // skipped for this tick and nothing is cleared. A missing key in one entry
                    // throws out of the loop, so later entries wait for the next tick.
                    JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisContext));
                    for (int i = 0; i < jsonArrayUsers.length(); i++) {
                        JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                        long userLevelPause = jsonObject.getLong("pause_time");
                        String user_name = jsonObject.getString("user_name");
                        // 0 marks an entry that no longer has a pending pause.
                        if (userLevelPause > 0) {
                            long currentTime = System.currentTimeMillis() / 1000;
                            Utilities.logI("Running userLevelPause " + currentTime + "  " + user_name);
                            try {
                                boolean callDelayedPause = false;
                                // Same window rules as the dashboard check above: 30 seconds
                                // either way in the background, and only 0 to 30 seconds late in
                                // the foreground.
                                if (!ApplicationPreferences.getAppVisibility(getApplicationContext())) {
                                    long duration = 0;
                                    if (currentTime > userLevelPause) {
                                        duration = currentTime - userLevelPause;
                                    } else if (userLevelPause > currentTime) {
                                        duration = userLevelPause - currentTime;
                                    }

                                    if (duration <= 30) {
                                        callDelayedPause = true;
                                        Utilities.logI("userLevelDelayedPause Running both times are same " + userLevelPause + "   currentTime   " + currentTime + "  duration " + duration);
                                    }
                                } else if (currentTime >= userLevelPause && currentTime - userLevelPause <= 30) {
                                    callDelayedPause = true;
                                    Utilities.logI("userLevelDelayedPause Running both times are same " + userLevelPause + "   currentTime   " + currentTime + "  equals ");
                                }
                                if (callDelayedPause) {
                                    // Removes the entry from the stored array before the request,
                                    // so later ticks cannot refire it. The jsonArrayUsers copy
                                    // held by this loop is unchanged, so the loop goes on over the
                                    // snapshot taken at the start of the tick.
                                    deleteUserDelayedPause(jsonObject.getString("user_id"));
                                    if (Utilities.haveInternetOnlyCheck(thisContext)) {
                                        ExecutorService exe = Executors.newSingleThreadExecutor();
                                        // The id is sent in the request and the name is used only
                                        // in failure notifications.
                                        exe.submit(new PauseUnPauseUserTask(jsonObject.getString("user_id"), jsonObject.getString("user_name")));
                                        exe.shutdown();
                                    } else {
                                        Utilities.logI("Internet status is OFF while sending the UserLevel delayed pause UserName : " + jsonObject.getString("user_name"));
                                        try {
                                            Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                                            thisContext.sendBroadcast(intentDashboard);
                                        } catch (Exception e) {

                                        }
                                        try {
                                            Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                                            thisContext.sendBroadcast(intentDashboard);
                                        } catch (Exception e) {

                                        }
                                        // Here the notification comes after the broadcasts, the
                                        // reverse of the dashboard branch; both run because the
                                        // notification call never passes an Exception out.
                                        sendLocalNotification(thisContext.getResources().getString(R.string.internet_not_connected));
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

                try {
                    // Same pattern as the user scope, keyed by device_id and labelled by
                    // device_name; an unparseable string skips the device scope for this tick.
                    JSONArray jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisContext));
                    for (int i = 0; i < jsonArrayDevices.length(); i++) {
                        JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                        long deviceLevelPause = jsonObject.getLong("pause_time");
                        String device_name = jsonObject.getString("device_name");
                        if (deviceLevelPause > 0) {
                            long currentTime = System.currentTimeMillis() / 1000;
                            Utilities.logI("Running deviceLevelPause : " + currentTime + "   " + device_name);

                            try {
                                boolean callDelayedPause = false;
                                if (!ApplicationPreferences.getAppVisibility(getApplicationContext())) {
                                    long duration = 0;
                                    if (currentTime > deviceLevelPause) {
                                        duration = currentTime - deviceLevelPause;
                                    } else if (deviceLevelPause > currentTime) {
                                        duration = deviceLevelPause - currentTime;
                                    }

                                    if (duration <= 30) {
                                        callDelayedPause = true;
                                        Utilities.logI("deviceLevelDelayedPause Running both times are same " + deviceLevelPause + "   currentTime   " + currentTime + "  duration " + duration);
                                    }
                                } else if (currentTime >= deviceLevelPause && currentTime - deviceLevelPause <= 30) {
                                    callDelayedPause = true;
                                    Utilities.logI("deviceLevelDelayedPause Running both times are same " + deviceLevelPause + "   currentTime   " + currentTime + "  equals ");
                                }

                                if (callDelayedPause) {
                                    // Removed from storage before the request, like the user
                                    // entry, so a one-second-later tick sees no pending entry for
                                    // this device.
                                    deleteDeviceDelayedPause(jsonObject.getString("device_id"));
                                    if (Utilities.haveInternetOnlyCheck(thisContext)) {
                                        ExecutorService exe = Executors.newSingleThreadExecutor();
                                        // device_name was read once above and is passed for
                                        // failure notifications.
                                        exe.submit(new PauseUnPauseDeviceTask(jsonObject.getString("device_id"), device_name));
                                        exe.shutdown();
                                    } else {
                                        Utilities.logI("Internet status is OFF while sending the DeviceLevel delayed pause DeviceName : " + jsonObject.getString("device_name"));
                                        try {
                                            Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                                            thisContext.sendBroadcast(intentDashboard);
                                        } catch (Exception e) {

                                        }
                                        try {
                                            Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                                            thisContext.sendBroadcast(intentDashboard);
                                        } catch (Exception e) {

                                        }
                                        sendLocalNotification(thisContext.getResources().getString(R.string.internet_not_connected));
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
            }
        };
    }


    /**
     * Re-reads the stored user array, drops the entry whose user_id matches, and writes the rest
     * back. JSONArray.remove needs API level 19, which is what the annotation marks. A parse
     * failure is swallowed and leaves storage untouched; when no id matches, the array is written
     * back with the same entries.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteUserDelayedPause(String user_id) {
        try {
            JSONArray jsonArrayUsers = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisContext));
            Utilities.logI("jsonArrayUsers : 1 " + jsonArrayUsers);
            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                JSONObject jsonObject = jsonArrayUsers.getJSONObject(i);
                if (jsonObject.getString("user_id").equals(user_id)) {
                    jsonObject.put("pause_time", 0);
                    jsonArrayUsers.remove(i);
                }
            }
            Utilities.logI("jsonArrayUsers : 2 " + jsonArrayUsers);
            // The whole array is stored again as one string; the timer parses this string fresh on
            // its next tick.
            ApplicationPreferences.setDelayedPauseUserLevel(thisContext, jsonArrayUsers.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Device counterpart of deleteUserDelayedPause, matching on device_id and writing to the
     * device-level preference; the same API level 19 need and the same swallowed failures apply.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void deleteDeviceDelayedPause(String device_id) {
        try {
            JSONArray jsonArrayDevices = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisContext));
            Utilities.logI("jsonArrayDevices : 1 " + jsonArrayDevices);
            for (int i = 0; i < jsonArrayDevices.length(); i++) {
                JSONObject jsonObject = jsonArrayDevices.getJSONObject(i);
                if (jsonObject.getString("device_id").equals(device_id)) {
                    jsonObject.put("pause_time", 0);
                    jsonArrayDevices.remove(i);
                }
            }
            Utilities.logI("jsonArrayDevices : 2 " + jsonArrayDevices);
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisContext, jsonArrayDevices.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Posts a notification that opens the splash screen, with a random id and a short wake lock.
     * Every Exception is caught and logged inside, so callers' handlers around it receive none
     * from here despite the throws clause.
     */
    private void sendLocalNotification(String strMessage) throws Exception {
        try {

            Intent intent = new Intent(this, SplashActivity.class);
            // NEW_TASK is required to start an activity from a service context; combined with
            // CLEAR_TASK, any existing task is cleared and the splash screen becomes its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_ONE_SHOT lets the pending intent be sent only once, so tapping the notification
            // opens the app one time.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext())
                            .setLargeIcon(largeIcon)
                            .setSmallIcon(R.drawable.notification_icon_small)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(strMessage)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running but not the screen while the notification
            // is posted from a background thread.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");

            // The timed acquire releases itself after 3000 ms, so no release call is needed.
            wl.acquire(3000);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int NOTIFICATION_ID = 0;
            try {
                Random generator = new Random();
                // nextInt(9000) yields 0 to 8999, so successive notifications usually get
                // different ids and do not replace one another; a repeated id replaces the earlier
                // notification.
                NOTIFICATION_ID = generator.nextInt(9000);
            } catch (Exception ee) {
                //ignore
            }
            Utilities.logI("DelayedPause NotificationGenerator id : " + NOTIFICATION_ID);

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            Utilities.logI("Showing LocalNotifications for : " + strMessage);
        } catch (Exception notForImportant) {
            Utilities.logErrors("in showing LocalNotifications when there is no Internet connection while " +
                    "making the Delayed Pause");
        }
    }

    /**
     * Patches the cached device-details response in tbl_OfflineCache so it reads internet_status
     * "paused" without a network fetch. The row is found only if its unique_id equals complete_url
     * exactly: the server URL, the details command, "/", this app's device id, "/", and the paused
     * device's id. Nothing changes when no row exists or the cached status is not "ok".
     */
    void SaveDeviceDetailsWithInternetStatusOfflineTask(String device_id, DatabaseConnection dbConnect) {
        String status = "";
        String api_url = thisContext.getResources().getString(R.string.API_SERVER_URL);
        String api_command = thisContext.getResources().getString(R.string.get_device_details_api);
        String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisContext) + "/" + device_id;


        dbConnect.getWritableDatabase().beginTransaction();
        // The same URL string serves as the lookup key and, below, as the key of the replacement
        // row.
        Cursor c = dbConnect.getWritableDatabase().rawQuery("select * from tbl_OfflineCache where unique_id = ?", new String[]{complete_url});
        dbConnect.getWritableDatabase().setTransactionSuccessful();
        dbConnect.getWritableDatabase().endTransaction();

        // Only the first matching row is read.
        if (c.getCount() > 0) {
            c.moveToNext();
            String strResponse = c.getString(c.getColumnIndex("data"));
            try {
                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status")) {
                    status = obj.getString("status");
                }
                // equalsIgnoreCase accepts "ok" in any letter case, and a missing status stays ""
                // and is skipped.
                if (status.equalsIgnoreCase("ok") && obj.has("data")) {
                    JSONObject dataObj = obj.getJSONObject("data");
                    try {
                        // Only this field of the cached data changes; the rest of the data object
                        // is kept as it was.
                        dataObj.put("internet_status", "paused");

                        // The replacement keeps only the status and data keys; any other top-level
                        // keys of the cached response are not carried over.
                        JSONObject jsonObjectnew = new JSONObject();
                        jsonObjectnew.put("status", "ok");
                        jsonObjectnew.put("data", dataObj);

                        Utilities.logEwithoutLogStore("Saving device details with PortFrwd changes : " + complete_url + "/   ::::::   " + jsonObjectnew);
                        ContentValues values = new ContentValues();
                        values.put("unique_id", complete_url);
                        values.put("data", jsonObjectnew.toString());
                        values.put("insert_time", String.valueOf((System.currentTimeMillis())));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            // CONFLICT_REPLACE swaps out any row that conflicts with the new one
                            // under the table's constraints instead of failing the insert.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 1 : " + e.getLocalizedMessage());
                        } finally {
                            // Runs in finally so the transaction is always closed; it commits only
                            // if setTransactionSuccessful ran, and otherwise rolls back.
                            dbConnect.getWritableDatabase().endTransaction();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask 2 : " + e.getLocalizedMessage());
                    }
                }

                // Sent whenever the cached JSON parsed, even when the status check above skipped
                // the rewrite, so the details screen reloads either way.
                try {
                    Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                    thisContext.sendBroadcast(intentDashboard);
                } catch (Exception e) {

                }
            } catch (Exception e) {
                Utilities.logErrors("PortForwarding SaveDeviceDetailsWithPortForwardOfflineTask : " + e.getLocalizedMessage());
            }
        }
        c.close();
    }

    /**
     * Fetches the full user and device list and rebuilds tbl_UserList from it in one transaction.
     * On any exception the transaction is ended without success, which rolls back the delete and
     * keeps the old rows. The users-screen broadcast goes out on both paths; the device-details
     * broadcast goes out only when no exception occurred.
     */
    class getUsersList implements Runnable {
        String strResponse = "";
        String status = "";
        DatabaseConnection dbConnect = null;

        public getUsersList(DatabaseConnection dbConnect) {
            this.dbConnect = dbConnect;
        }

        @Override
        public void run() {
            try {
                String api_url = thisContext.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisContext.getResources().getString(R.string.get_user_and_device_list);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisContext)));

                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(thisContext);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                // The URL ends with this app's device id; the request is a GET with no body
                // parameters.
                okHttpHelper.setApiUrl(api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisContext));
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                // execute returns the body as a string, so the request finishes on this executor
                // thread before parsing starts.
                strResponse = okHttpHelper.execute();

                JSONObject jsonObjResponse = new JSONObject(strResponse);
                if (jsonObjResponse.has("status")) {
                    status = jsonObjResponse.getString("status");
                    if (status.equals("ok")) {
                        JSONObject jsonObj = jsonObjResponse.getJSONObject("data");
                        if (jsonObj.has("users")) {
                            JSONArray usersArr = jsonObj.getJSONArray("users");
                            // The transaction starts only when the response holds a users array; a
                            // non-"ok" status or no users leaves the table untouched and falls
                            // through to the broadcasts.
                            dbConnect.getWritableDatabase().beginTransaction();
                            // Every old row is removed first. Because this happens inside the
                            // transaction, a failure in a later insert rolls the delete back too.
                            dbConnect.getWritableDatabase().execSQL("delete from tbl_UserList");
                            for (int i = 0; i < usersArr.length(); i++) {
                                ContentValues values = new ContentValues();
                                JSONObject userObj = usersArr.getJSONObject(i);
                                if (userObj.has("user_id")) {
                                    values.put("user_id", userObj.getString("user_id"));
                                }
                                if (userObj.has("user_name")) {
                                    values.put("user_name", userObj.getString("user_name"));
                                }
                                if (userObj.has("number_of_devices")) {
                                    values.put("number_of_devices", userObj.getString("number_of_devices"));
                                }
                                // Both blocks may write the active_hours column. The last_seen
                                // block runs second, so last_seen, when present, is the one stored.
                                if (userObj.has("active_hours")) {
                                    values.put("active_hours", userObj.getString("active_hours"));
                                } else {
                                    values.put("active_hours", "");
                                }
                                if (userObj.has("last_seen")) {
                                    values.put("active_hours", userObj.getString("last_seen"));
                                } else if (!userObj.has("active_hours")) {
                                    values.put("active_hours", "");
                                }
                                if (userObj.has("age_profile")) {
                                    values.put("age_profile", userObj.getString("age_profile"));
                                }
                                if (userObj.has("filter_mode")) {
                                    values.put("filter_mode", userObj.getString("filter_mode"));
                                }
                                if (userObj.has("profile_picture")) {
                                    values.put("profile_picture", userObj.getString("profile_picture"));
                                }
                                if (userObj.has("internet_status")) {
                                    values.put("internet_status", userObj.getString("internet_status"));
                                }

                                if (userObj.has("safe_search")) {
                                    values.put("safe_search", userObj.getString("safe_search"));
                                }
                                if (userObj.has("youtube_safe_search")) {
                                    values.put("youtube_safe_search", userObj.getString("youtube_safe_search"));
                                }
                                if (userObj.has("bed_time")) {
                                    values.put("bed_time", userObj.getJSONObject("bed_time").toString());
                                }
                                if (userObj.has("work_time")) {
                                    values.put("work_time", userObj.getJSONObject("work_time").toString());
                                }
                                // The devices array comes from the top-level data object, not from
                                // the user, so every user row stores the same full device list.
                                if (jsonObj.has("devices")) {
                                    values.put("devices", jsonObj.getJSONArray("devices").toString());
                                }
                                try {
                                    if (userObj.has("user_id")) {
                                        // Strips the "user_" prefix, for example "user_12" becomes
                                        // "12"; an id without the prefix is stored unchanged.
                                        values.put("index_id", userObj.getString("user_id").replace("user_", ""));
                                    }
                                } catch (Exception e) {
                                    //Ignore
                                }
                                // The first user in the response order is marked selected; the
                                // other rows leave this column unset in their insert.
                                if (i == 0) {//Select first row
                                    values.put("selected", "yes");
                                }
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_UserList", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            }

                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    }
                }
            } catch (Exception e) {
                Utilities.logI("Error calling users refresh after delayed pause 2 : " + e.getLocalizedMessage());
                try {
                    // No setTransactionSuccessful has run on this path, so ending the transaction
                    // rolls back every change since beginTransaction.
                    if (dbConnect.getWritableDatabase().inTransaction()) {
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                } catch (Exception ee) {

                }
                try {
                    Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                    thisContext.sendBroadcast(intentDashboard);
                } catch (Exception ee) {

                }
                // Returning here skips the device-details broadcast sent on the success path
                // below.
                return;
            }
            try {
                Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                thisContext.sendBroadcast(intentDashboard);
            } catch (Exception e) {

            }
            try {
                Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                thisContext.sendBroadcast(intentDashboard);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reloads the dashboard after an account-wide pause. It sets the stored total-pause flag from
     * the server's internet_status, caches the raw response, and broadcasts three refresh actions.
     * When haveInternet reports no connection it does nothing at all, not even a broadcast.
     */
    class GetDashBoardTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        DatabaseConnection dbConnect = null;

        public GetDashBoardTask(DatabaseConnection dbConnect) {
            this.dbConnect = dbConnect;
        }

        @Override
        public void run() {
            try {
                if (Utilities.haveInternet(thisContext)) {
                    String api_url = thisContext.getResources().getString(R.string.API_SERVER_URL);
                    // This local variable shadows the field of the same name; the field stays "".
                    String api_command = thisContext.getResources().getString(R.string.dashboard_api);

                    ArrayList<FormDataModel> lstParams = new ArrayList<>();
                    lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisContext)));
                    ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                    lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                    lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisContext)));

                    OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(thisContext);
                    okHttpHelper.setConnectionTimeout(15);
                    okHttpHelper.setWriteTimeout(15);
                    okHttpHelper.setReadTimeout(15);
                    okHttpHelper.setApiUrl(api_url + api_command);
                    okHttpHelper.setHeaders(lstHeaders);
                    okHttpHelper.setParameters(lstParams);
                    okHttpHelper.setMethod("get");
                    strResponse = okHttpHelper.execute();

                    try {
                        JSONObject jObject = new JSONObject(strResponse);
                        JSONObject jDataObject = jObject.getJSONObject("data");

                        // "active" maps to "un-paused" and any other value to "paused". A missing
                        // data object or field throws into the catch below, which leaves the flag
                        // as it was.
                        if (jDataObject.getString("internet_status").equals("active")) {
                            ApplicationPreferences.setTotalPause(thisContext, "un-paused");
                        } else {
                            ApplicationPreferences.setTotalPause(thisContext, "paused");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // Shadows the status field, which stays "".
                    String status = "";
                    JSONObject obj = new JSONObject(strResponse);
                    if (obj.has("status")) {
                        status = obj.getString("status");
                    }
                    if (status.equals("ok")) {
                        ContentValues values = new ContentValues();
                        // The cache key is the command string alone, not the full URL as in the
                        // device-details cache.
                        values.put("unique_id", api_command);
                        values.put("data", strResponse);
                        values.put("insert_time", String.valueOf((System.currentTimeMillis())));
                        try {
                            dbConnect.getWritableDatabase().beginTransaction();
                            // Wrapped in a transaction whose finally block ends it, so a failed
                            // insert rolls back and the broadcasts below still run.
                            dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                        try {
                            Intent intentDashboard = new Intent("DashboardFragment.DelayedPause");
                            thisContext.sendBroadcast(intentDashboard);
                        } catch (Exception e) {
                        }

                        try {
                            Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                            thisContext.sendBroadcast(intentDashboard);
                        } catch (Exception e) {
                        }
                        try {
                            Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                            thisContext.sendBroadcast(intentDashboard);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                // On failure only the dashboard broadcast goes out; the other two screens are not
                // told.
                Utilities.logI("Error calling dashboard refresh after delayed pause 2 : " + e.getLocalizedMessage());
                try {
                    Intent intentDashboard = new Intent("DashboardFragment.DelayedPause");
                    thisContext.sendBroadcast(intentDashboard);
                } catch (Exception ee) {
                }
                return;
            }
        }
    }

    /**
     * POSTs a pause for one user. On "ok" it broadcasts to the dashboard, removes the schedule,
     * sets the restore flag and refreshes the user list. On any other status it notifies the user
     * by name. On an exception it clears the in-progress flag, removes the schedule, broadcasts to
     * the users screen and notifies.
     */
    class PauseUnPauseUserTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";
        String user_id = "";
        String userName = "";

        public PauseUnPauseUserTask(String user_id, String userName) {
            this.user_id = user_id;
            this.userName = userName;
        }

        @Override
        public void run() {
            Utilities.logI("userLevel Delayed Pause API is being called");
            try {
                // Set before the request and cleared as soon as execute returns, and again on
                // every early exit and in the catch.
                ApplicationPreferences.setPauseRequestInProgress(thisContext, true);
                String api_url = thisContext.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisContext.getResources().getString(R.string.internet_pause_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisContext)));
                // scope "user_id" together with the user_id parameter limits the pause to this one
                // user.
                lstParams.add(new FormDataModel("scope", "user_id"));
                lstParams.add(new FormDataModel("action", "pause"));
                lstParams.add(new FormDataModel("user_id", user_id));
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisContext)));

                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(thisContext);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                // The body goes out as multipart form data.
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                // Cleared before the response is parsed, so a malformed body still leaves the flag
                // false.
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);

                JSONObject jsonObj = new JSONObject(strResponse);

                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                } else {
                    // With no status key the schedule is dropped quietly: no notification and no
                    // broadcast.
                    deleteUserDelayedPause(user_id);
                    ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                    return;
                }

                Utilities.logI("userLevel Delayed Pause API is completed : status - " + status);

                if (jsonObj.has("message")) {
                    message = jsonObj.getString("message");
                }
                // Any status other than exactly "ok", for example "error", triggers the failure
                // notification naming the user.
                if (!status.equals("ok")) {
                    sendLocalNotification("Internet delay pause for " + userName + " failed");
                    deleteUserDelayedPause(user_id);
                    ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                    return;
                }
                try {
                    Intent intentDashboard = new Intent("DashboardFragment.DelayedPause");
                    thisContext.sendBroadcast(intentDashboard);
                } catch (Exception e) {

                }

                // The tick already removed this entry before submitting; when it is gone, the
                // array is written back with the same entries.
                deleteUserDelayedPause(user_id);
                ApplicationPreferences.setRestoreUSerDataApi(thisContext, true);
                try {
                    // The database is created and opened before the connection is handed to
                    // another thread's runnable.
                    DatabaseConnection dbConnect = DatabaseConnection.getConnection();
                    dbConnect.createDataBase();
                    dbConnect.setLog(false);
                    dbConnect.openDataBase();
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    // Runs on its own executor thread, so this task ends before the list refresh
                    // finishes.
                    exe.submit(new getUsersList(dbConnect));
                    exe.shutdown();
                } catch (Exception e) {
                    try {
                        Utilities.logI("Error calling users refresh after delayed pause : " + e.getLocalizedMessage());
                    } catch (Exception ee) {
                        Utilities.logI("Error calling users refresh after delayed pause 1 : " + ee.getLocalizedMessage());
                    }

                }
            } catch (Exception e) {
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                e.printStackTrace();
                Utilities.logI("userLevel Delayed Pause API is failed : " + e.getLocalizedMessage());
                try {
                    deleteUserDelayedPause(user_id);
                    try {
                        Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                        thisContext.sendBroadcast(intentDashboard);
                    } catch (Exception ee) {

                    }
                    sendLocalNotification("Internet delay pause for " + userName + " failed");
                } catch (Exception ee) {
                    Utilities.logI("userLevel Delayed Pause API showLocalNotification error : " + ee.getLocalizedMessage());
                }

            }
        }
    }

    /**
     * Device counterpart of PauseUnPauseUserTask. On success it also patches the cached
     * device-details response, and on an exception it broadcasts to the device-details screen as
     * well.
     */
    class PauseUnPauseDeviceTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String device_id = "";
        String device_name = "";

        public PauseUnPauseDeviceTask(String device_id, String device_name) {
            this.device_id = device_id;
            this.device_name = device_name;
        }

        @Override
        public void run() {
            Utilities.logI("deviceLevel Delayed Pause API is being called");
            try {
                ApplicationPreferences.setPauseRequestInProgress(thisContext, true);
                String api_url = thisContext.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisContext.getResources().getString(R.string.internet_pause_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisContext)));
                lstParams.add(new FormDataModel("action", "pause"));
                // scope "client_device_id" with the device's id sent as client_id limits the pause
                // to that one device.
                lstParams.add(new FormDataModel("scope", "client_device_id"));
                lstParams.add(new FormDataModel("client_id", device_id));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisContext)));

                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(thisContext);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                // Cleared before parsing, the same as in the user task.
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                } else {
                    // With no status key the schedule is dropped with no notification and no
                    // broadcast.
                    deleteDeviceDelayedPause(device_id);
                    ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                    return;
                }

                Utilities.logI("deviceLevel Delayed Pause API is completed status : status - " + status);

                if (jsonObj.has("message")) {
                    message = jsonObj.getString("message");
                }
                if (!status.equals("ok")) {
                    sendLocalNotification("Internet delay pause for " + device_name + " failed");
                    deleteDeviceDelayedPause(device_id);
                    ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                    return;
                }
                try {
                    Intent intentDashboard = new Intent("DashboardFragment.DelayedPause");
                    thisContext.sendBroadcast(intentDashboard);
                } catch (Exception e) {

                }

                // The tick already removed this entry, so when it is gone the array is rewritten
                // with the same entries.
                deleteDeviceDelayedPause(device_id);
                try {
                    DatabaseConnection dbConnect = DatabaseConnection.getConnection();
                    dbConnect.createDataBase();
                    dbConnect.setLog(false);
                    dbConnect.openDataBase();
                    ExecutorService exe = Executors.newSingleThreadExecutor();
                    // The list refresh runs on its own executor thread using the same connection.
                    exe.submit(new getUsersList(dbConnect));
                    exe.shutdown();

                    // The refresh above is only submitted, so this cache patch on the current
                    // thread may run before, during or after it.
                    SaveDeviceDetailsWithInternetStatusOfflineTask(device_id, dbConnect);
                } catch (Exception e) {
                    try {
                        Utilities.logI("Error calling dashboard refresh after delayed pause : " + e.getLocalizedMessage());
                    } catch (Exception ee) {
                        Utilities.logI("Error calling dashboard refresh after delayed pause 1 : " + ee.getLocalizedMessage());
                    }

                }

            } catch (Exception e) {
                // Clears the in-progress flag first, since an exception may have left it set.
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                e.printStackTrace();
                Utilities.logI("deviceLevel Delayed Pause API is failed : " + e.getLocalizedMessage());
                try {
                    deleteDeviceDelayedPause(device_id);
                    try {
                        Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                        thisContext.sendBroadcast(intentDashboard);
                    } catch (Exception ee) {

                    }
                    try {
                        Intent intentDashboard = new Intent("DeviceDetails.DelayedPause");
                        thisContext.sendBroadcast(intentDashboard);
                    } catch (Exception ee) {

                    }
                    sendLocalNotification("Internet delay pause for " + device_name + " failed");
                } catch (Exception ee) {
                    Utilities.logI("deviceLevel Delayed Pause API showLocalNotification error : " + ee.getLocalizedMessage());
                }

            }
        }
    }

    /**
     * POSTs an account-wide pause or unpause with scope "all" and the given mode as its action. On
     * "ok" it submits a dashboard refresh, clears the schedule and sets the total-pause flag from
     * the mode. On a non-"ok" status or an exception it clears the schedule and in-progress flag
     * and notifies.
     */
    class PauseUnPauseDashBoardTask implements Runnable {
        String strResponse = "";
        String status = "";
        String message = "";
        String api_command = "";
        String mode = "";

        public PauseUnPauseDashBoardTask(String mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            Utilities.logI("dashBoardLevel Delayed Pause API is being called");
            ApplicationPreferences.setPauseRequestInProgress(thisContext, true);
            try {
                String api_url = thisContext.getResources().getString(R.string.API_SERVER_URL);
                api_command = thisContext.getResources().getString(R.string.internet_pause_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisContext)));
                lstParams.add(new FormDataModel("action", mode));
                lstParams.add(new FormDataModel("scope", "all"));
                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisContext)));

                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(thisContext);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                okHttpHelper.setMethod("post");
                strResponse = okHttpHelper.execute();

                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);

                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                } else {
                    // With no status key the schedule is cleared quietly: no notification and no
                    // broadcast.
                    ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                    ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                    return;
                }

                Utilities.logI("dashBoardLevel Delayed Pause API is completed : status - " + status);

                if (jsonObj.has("message")) {
                    message = jsonObj.getString("message");
                }
                if (status.equals("ok")) {
                    try {
                        DatabaseConnection dbConnect = DatabaseConnection.getConnection();
                        dbConnect.createDataBase();
                        dbConnect.setLog(false);
                        dbConnect.openDataBase();
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        // GetDashBoardTask runs on its own thread and, once its response arrives,
                        // rewrites the total-pause flag from the server's internet_status. The
                        // value set from the mode below is therefore the one held until that
                        // refresh lands.
                        exe.submit(new GetDashBoardTask(dbConnect));
                        exe.shutdown();
                    } catch (Exception e) {
                        try {
                            Utilities.logI("Error calling dashboard refresh after delayed pause : " + e.getLocalizedMessage());
                        } catch (Exception ee) {
                            Utilities.logI("Error calling dashboard refresh after delayed pause 1 : " + ee.getLocalizedMessage());
                        }

                    }
                    // Cleared again after the request; the tick cleared it before submitting, so
                    // both clears leave it at 0.
                    ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                    // "pause" gives "paused"; any other mode gives "un-paused".
                    if (mode.equals("pause")) {
                        ApplicationPreferences.setTotalPause(thisContext, "paused");
                    } else {
                        ApplicationPreferences.setTotalPause(thisContext, "un-paused");
                    }
                } else {
                    // Any status other than exactly "ok" gets a fixed message for all users.
                    sendLocalNotification("Internet delay pause for all users failed");
                    ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                    ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                }
            } catch (Exception e) {
                ApplicationPreferences.setDelayedPauseDashBoard(thisContext, 0);
                ApplicationPreferences.setPauseRequestInProgress(thisContext, false);
                e.printStackTrace();
                Utilities.logI("dashBoardLevel Delayed Pause API is failed : " + e.getLocalizedMessage());
                try {
                    // Unlike the non-"ok" branch, the exception path also tells the dashboard to
                    // reload.
                    Intent intentDashboard = new Intent("DashboardFragment.DelayedPause");
                    thisContext.sendBroadcast(intentDashboard);
                } catch (Exception ee) {

                }
                try {
                    sendLocalNotification("Internet delay pause for all users failed");
                } catch (Exception ee) {
                    Utilities.logI("dashBoardLevel Delayed Pause API showLocalNotification error : " + ee.getLocalizedMessage());
                }

            }
        }
    }

}
