/*
 * Handles incoming Firebase Cloud Messaging data messages. onMessageReceived parses the JSON
 * string stored under the "notification" data key and reads its "type". That type, together with
 * stored preferences (device ID, app visibility, current activity name), decides whether to send
 * in-app broadcasts, post a system notification, open an in-app dialog activity, or start an
 * unpair and local wipe. Background work runs on single-thread executors that are created per call
 * and shut down right after submission, so queued tasks still finish in order. unpairTask calls
 * the unpair API and then queues DeletePrefAndDb, which empties the database tables and
 * preferences, optionally followed by MoveToMain, which relaunches MainActivity.
 */
package com.fenlalin.fcm;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenlalin.Constants.FragmentConstants;
import com.fenlalin.R;
import com.fenlalin.activities.AlertDialogActivity;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.MainActivity;
import com.fenlalin.tasks.GetFirmWareVersionTask;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelperContext;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Utilities.logV("Firbase From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
        }
        if (remoteMessage.getNotification() != null) {
            Utilities.logV("Firbase Body: " + remoteMessage.getNotification().getBody());
            Utilities.logV("Firbase title: " + remoteMessage.getNotification().getTitle());
        }
        // Only data messages are dispatched; a message carrying just a notification part is logged
        // and otherwise ignored.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Utilities.logV("Firbase Payload: " + remoteMessage.getData());

            // A non-empty stored device ID is what selects the full handling below; with an empty
            // one, only the reduced branch further down runs.
            if (!ApplicationPreferences.getDeviceID(getApplicationContext()).equals("")) {
                try {
                    // The "notification" value is itself a JSON string, so a missing key or
                    // missing "type" throws here and the catch at the end skips all dispatch for
                    // this message.
                    String strType = new JSONObject(remoteMessage.getData().get("notification")).getString("type");
                    if (strType.equals("silent_logout_request")) {
                        // A silent logout wipes local data on a background thread, but because the
                        // next if chain is separate, the message also goes on through the
                        // broadcast and visibility handling below.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new DeletePrefAndDb());
                        exe.shutdown();
                    } else if (strType.equals("fw_update_completed_notification")) {
                        // The completed-update type resets the stored update flag to 0 and
                        // refreshes the firmware version in the background, while the in-progress
                        // type below sets the flag to 1; the remaining firmware types only log.
                        ApplicationPreferences.setUpdateNowTime(getApplicationContext(), 0);
                        try {
                            ExecutorService exe = Executors.newSingleThreadExecutor();
                            exe.submit(new GetFirmWareVersionTask(getApplicationContext()));
                            exe.shutdown();
                        } catch (Exception e) {

                        }
                    } else if (strType.equals("fw-update-download-in-progress")) {
                        ApplicationPreferences.setUpdateNowTime(getApplicationContext(), 1);

                        Utilities.logI("Firbase Payload strType : " + strType + "    " + ApplicationPreferences.getUpdateNowTime(getApplicationContext()));
                    } else if (strType.equals("fw-update-download-completed")) {

                        Utilities.logI("Firbase Payload strType : " + strType + "    " + ApplicationPreferences.getUpdateNowTime(getApplicationContext()));
                    } else if (strType.equals("fw-update-started")) {
                        Utilities.logI("Firbase Payload strType : " + strType + "    " + ApplicationPreferences.getUpdateNowTime(getApplicationContext()));
                    }

                    // Every type other than network_data_update, including the firmware and logout
                    // types handled above, reaches the else branch.
                    if (strType.equals("network_data_update")) {
                        Intent intent = new Intent("NetworkFragment.NetworkDataReceiver");
                        // The raw customData string is forwarded unparsed, and setPackage keeps
                        // the broadcast inside this app.
                        intent.putExtra("customData", remoteMessage.getData().get("customData"));
                        intent.setPackage(getApplicationContext().getPackageName());
                        getApplicationContext().sendBroadcast(intent);

                    } else {
                        try {

                            // Two broadcasts with different action names are sent for each such
                            // message, so receivers registered under either name get it; client
                            // request and update types additionally notify the dashboard.
                            Utilities.logI("Received Notification and Calling Broadcast HomeActivity.NotificationFragment.PushNotificationReceived");
                            Intent intent1 = new Intent("HomeActivity.NotificationFragment.PushNotificationReceived");
                            intent1.setPackage(getApplicationContext().getPackageName());
                            getApplicationContext().sendBroadcast(intent1);
                            Utilities.logI("Received Notification and Calling Broadcast NotificationFragment.PushNotificationReceived");
                            Intent intent = new Intent("NotificationFragment.PushNotificationReceived");
                            intent.setPackage(getApplicationContext().getPackageName());
                            getApplicationContext().sendBroadcast(intent);

                            if (strType.equals("new_client_updated_notification") || strType.equals("new_client_request")) {
                                Intent intentDashboard = new Intent("DashboardFragment.PushNotificationReceived");
                                intentDashboard.setPackage(getApplicationContext().getPackageName());
                                getApplicationContext().sendBroadcast(intentDashboard);
                            }

                        } catch (Exception e) {

                        }
                        Utilities.logI("PushNotificationPopUp App Visibility Status  : " + ApplicationPreferences.getAppVisibility(getApplicationContext()));
                        // When the app is not visible, a silent unpair starts the unpair without
                        // navigation and still posts a system notification, whose tap opens
                        // MainActivity.
                        if (!ApplicationPreferences.getAppVisibility(getApplicationContext())) {

                            if (strType.equals("silent_unpair_request")) {

                                unpairAction(false);
                            }

                            sendPushNotification(remoteMessage);
                        } else {


                            // When visible, the action depends on the activity name stored in
                            // preferences; any other name gets only the broadcasts above.
                            if (ApplicationPreferences.getCurrentActivity(getApplicationContext()).equals("HomeActivity")) {

                                if (strType.equals("silent_unpair_request")) {
                                    unpairAction(true);
                                } else {
                                    sendInAppNotification(remoteMessage);

                                }

                            } else if (ApplicationPreferences.getCurrentActivity(getApplicationContext()).equals("MainActivity")) {
                                // The logout broadcast fires only when the title is exactly
                                // "Logout Request"; the receiver gets the fixed explanatory text
                                // as an extra.
                                String strMessage = new JSONObject(remoteMessage.getData().get("notification")).getString("title");

                                if (strType.equals("silent_logout_request") && strMessage.equals("Logout Request")) {
                                    Intent intent = new Intent("MainActivity.SilentLogout");
                                    intent.putExtra("silent_logout_request", "Logged in from other device, only one active session is allowed");
                                    intent.setPackage(getApplicationContext().getPackageName());
                                    getApplicationContext().sendBroadcast(intent);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utilities.logErrors("MyFirebaseMessagingService : " + ex.getLocalizedMessage());
                }

            } else {
                // Without a device ID there is no wipe, unpair or broadcast chain; only a system
                // notification or the MainActivity logout broadcast can result.
                Utilities.logI("Received Notification and Calling MainActivity");
                try {
                    String strType = new JSONObject(remoteMessage.getData().get("notification")).getString("type");

                    if (!ApplicationPreferences.getAppVisibility(getApplicationContext())) {
                        sendPushNotification(remoteMessage);
                    } else {

                        Utilities.logI("Received Notification and Calling Broadcast MainActivity.SilentLogout");
                        if (ApplicationPreferences.getCurrentActivity(getApplicationContext()).equals("MainActivity")) {
                            String strMessage = new JSONObject(remoteMessage.getData().get("notification")).getString("title");

                            if (strType.equals("silent_logout_request") && strMessage.equals("Logout Request")) {
                                Intent intent = new Intent("MainActivity.SilentLogout");
                                intent.putExtra("silent_logout_request", "Logged in from other device, only one active session is allowed");
                                intent.setPackage(getApplicationContext().getPackageName());
                                getApplicationContext().sendBroadcast(intent);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * Runnable that performs the server unpair; isNavigateToMian decides whether MoveToMain is
     * queued after the local wipe.
     */
    class unpairTask implements Runnable {
        /**
         * Response parts are kept on the instance and filled in during run.
         */
        String strResponse = "", status = "", message = "", token = "", device_id = "", mobile_device_token = "";
        boolean isNavigateToMian = false;

        public unpairTask(boolean isTrue) {
            isNavigateToMian = isTrue;
        }

        @Override
        public void run() {
            try {
                // The endpoint is formed by concatenating two string resources, base URL first.
                String api_url = getApplicationContext().getResources().getString(R.string.API_SERVER_URL);
                String api_command = getApplicationContext().getResources().getString(R.string.users_unpair_api);

                ArrayList<FormDataModel> lstParams = new ArrayList<>();
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(getApplicationContext())));
                lstParams.add(new FormDataModel("action", "un_pair"));

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
                // The stored token is sent as the Authorization header value exactly as stored.
                lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(getApplicationContext())));


                OkHttpHelperContext okHttpHelper = new OkHttpHelperContext(getApplicationContext());
                okHttpHelper.setConnectionTimeout(30);
                okHttpHelper.setWriteTimeout(30);
                okHttpHelper.setReadTimeout(30);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMediaType(MultipartBody.FORM);
                // Sends a PUT with a form body and 30-unit connect, write and read timeouts.
                okHttpHelper.setMethod("put");
                strResponse = okHttpHelper.execute();
                // A response that is not a JSON object throws here and lands in the catch, which
                // performs the same wipe.
                JSONObject jsonObj = new JSONObject(strResponse);
                if (jsonObj.has("status")) {
                    status = jsonObj.getString("status");
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    }
                    // Both branches behave alike, so local data is wiped whatever the status
                    // value; only a response without "status" skips the wipe.
                    if (status.equals("ok")) {
                        // Submitting both tasks to one single-thread executor makes MoveToMain
                        // start only after DeletePrefAndDb has returned.
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new DeletePrefAndDb());
                        if (isNavigateToMian)
                            exe.submit(new MoveToMain());
                        exe.shutdown();
                    } else {
                        ExecutorService exe = Executors.newSingleThreadExecutor();
                        exe.submit(new DeletePrefAndDb());
                        if (isNavigateToMian)
                            exe.submit(new MoveToMain());
                        exe.shutdown();
                    }
                }

            } catch (Exception ce) {
                ce.printStackTrace();
                Utilities.logErrors("MyFirebaseMessagingService unpairTask : " + ce.getLocalizedMessage());

                // Network and parse failures still wipe local data and, if requested, navigate.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new DeletePrefAndDb());
                if (isNavigateToMian)
                    exe.submit(new MoveToMain());
                exe.shutdown();
            }
        }
    }

    /**
     * Builds and posts a system notification from the payload; both "customData" and
     * "notification" must be JSON strings, otherwise the exception propagates to
     * onMessageReceived's catch.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void sendPushNotification(RemoteMessage remoteMessage) throws Exception {
        JSONObject customData = new JSONObject(remoteMessage.getData().get("customData"));
        JSONObject notification_data = new JSONObject(remoteMessage.getData().get("notification"));

        String strMessage = notification_data.getString("title");
        String strType = notification_data.getString("type");

        String channelId = "9985012345";
        int notifications_count = 1;
        try {
            // The literal above stays as the channel ID only if the resource lookup throws.
            channelId = getApplicationContext().getResources().getString(R.string.default_notification_channel_id);
        } catch (Exception e) {

        }

        Bundle b = new Bundle();
        // These extras tell HomeActivity which fragment to open and carry the raw payload objects
        // as strings.
        b.putInt("open_fragment", FragmentConstants.NOTIFICATION_FRAGMENT);
        b.putString("customData", customData.toString());
        b.putString("notification_data", notification_data.toString());

        Intent intent = new Intent(this, HomeActivity.class);
        // A silent unpair routes the tap to MainActivity with a marker extra instead of
        // HomeActivity.
        if (strType.equals("silent_unpair_request")) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("silent_unpair_request", "yes");
        }
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using the current time as the request code gives each notification its own PendingIntent
        // rather than reusing an earlier one; FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

        // The server's logout title is replaced by the user-facing text shown as the content.
        if (strType.equals("silent_logout_request") && strMessage.equals("Logout Request")) {
            strMessage = "Logged in from other device, only one active session is allowed";
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.notification_icon_small)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(strMessage)
                .setAutoCancel(true)
                .setSound(defaultSoundUri).setChannelId(channelId).setNumber(notifications_count)
                .setContentIntent(pendingIntent);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock with a 3000 ms timeout keeps the CPU awake briefly and is released
        // automatically when the timeout ends.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
        //Acquire the lock with a timeout
        wl.acquire(3000);

        // Returns the value of AudioManager.getRingerMode().
        int currentAudioMode = getCurrentAudioMode();
        /**Vibrate on notification when the ringer is in vibrate mode**/
        if (currentAudioMode == AudioManager.RINGER_MODE_VIBRATE) {
            vibrateOnNotification();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating one with an ID that already
        // exists does not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        /* * Random  class Object * */
        int randomNum = 0;
        try {
            Random rand = new Random();
            // Picks an ID from 0 to 8999 so successive notifications usually show side by side; if
            // the same ID comes up again, the earlier notification is replaced.
            randomNum = rand.nextInt(9000);
        }catch (Exception r){

        }
        Utilities.logI("NotificationGenerator id : " + randomNum);
        notificationManager.notify(/*notification id*/  randomNum, notificationBuilder.build());
    }

    /**
     * Shows the message inside the running app by starting AlertDialogActivity with the same
     * extras used for the system notification. Parsing sits outside the try, so bad JSON
     * propagates to the caller.
     */
    private void sendInAppNotification(RemoteMessage remoteMessage) throws Exception {
        JSONObject customData = new JSONObject(remoteMessage.getData().get("customData"));
        JSONObject notification_data = new JSONObject(remoteMessage.getData().get("notification"));
        try {
            Bundle b = new Bundle();
            b.putInt("open_fragment", FragmentConstants.NOTIFICATION_FRAGMENT);
            b.putString("customData", customData.toString());
            b.putString("notification_data", notification_data.toString());

            Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intent.putExtras(b);
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors("MyFirebaseMessagingService sendInAppNotification : " + e.getLocalizedMessage());
        }
    }

    private void vibrateOnNotification() {
    }

    /**
     * Returns the ringer mode by re-reading it for the silent, vibrate and normal cases; any other
     * value maps to 2, the value of AudioManager.RINGER_MODE_NORMAL.
     */
    private int getCurrentAudioMode() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                Utilities.logV("Silent mode");
                return am.getRingerMode();
            case AudioManager.RINGER_MODE_VIBRATE:
                Utilities.logV("Vibrate mode");
                return am.getRingerMode();
            case AudioManager.RINGER_MODE_NORMAL:
                Utilities.logV("Normal mode");
                return am.getRingerMode();
            default:
                return 2;
        }
    }

    /**
     * Runs the unpair off the calling thread; isTrue is passed through as the navigate-to-main
     * choice.
     */
    private void unpairAction(boolean isTrue) {

        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new unpairTask(isTrue));
        exe.shutdown();

    }

    /**
     * Runnable that empties every table and clears the preferences, leaving the device ID empty so
     * later messages take the unpaired branch.
     */
    class DeletePrefAndDb implements Runnable {
        @Override
        public void run() {
            DatabaseConnection dbConnect = null;
            try {
                dbConnect = DatabaseConnection.getConnection();
                dbConnect.createDataBase();
                dbConnect.setLog(false);
                // A failure while opening is only printed; the next block's handler then covers
                // the query.
                dbConnect.openDataBase();
            } catch (Exception c) {
                c.printStackTrace();
            }
            try {
                // sqlite_master lists every schema object by name, not only tables, and a delete
                // against a name that is not a table throws and is ignored per name.
                Cursor cur = dbConnect.executeQuery("SELECT name FROM sqlite_master order by name");
                if (cur != null) {
                    if (cur.moveToNext()) {
                        // After moveToNext lands on the first row, the loop runs getCount times,
                        // advancing once per pass; for example, with 3 names, i takes 0, 1 and 2,
                        // and "delete finished" is logged at i = 2.
                        for (int i = 0; i < cur.getCount(); i++) {
                            try {
                                dbConnect.executeUpdate("delete from " + cur.getString(cur.getColumnIndex("name")));
                            } catch (Exception rc) {

                            }
                            if (i == cur.getCount() - 1) {
                                Utilities.logV("delete finished");
                            }
                            cur.moveToNext();
                        }
                    }
                    cur.close();

                }


            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("MyFirebaseMessagingService DeletePrefAndDb 1 : " + e.getLocalizedMessage());
            }

            try {
                // The preferences file "key" is cleared synchronously with commit, then the log
                // flag and the last-unpair timestamp in milliseconds are written back.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("key", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
                ApplicationPreferences.setLog(getApplicationContext(), true);
                ApplicationPreferences.setLasUnpairTime(getApplicationContext(), String.valueOf(System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.logErrors("MyFirebaseMessagingService DeletePrefAndDb 2 : " + e.getLocalizedMessage());
            }

            try {
                // The device ID is emptied last, after the other preference writes.
                ApplicationPreferences.setDeviceID(getApplicationContext(), "");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runnable that clears the device ID, cancels all of this app's notifications, and opens
     * MainActivity in a new task with the silent-unpair marker extra.
     */
    class MoveToMain implements Runnable {
        @Override
        public void run() {
            ApplicationPreferences.setDeviceID(getApplicationContext(), "");
            // setDeviceID is called again inside the log message, and its return value is appended
            // to the text.
            Utilities.logV("Calling silent_unpair_request : from FCMServerice to mainActivity" + ApplicationPreferences.setDeviceID(getApplicationContext(), ""));
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
            i1.putExtra("silent_unpair_request", "yes");
            i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(i1);
        }
    }
}
