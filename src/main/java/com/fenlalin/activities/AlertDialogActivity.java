/*
 * Shows a push notification as a dialog that cannot be cancelled and has one OK button. The
 * notification arrives as JSON strings in the "notification_data" and "customData" intent extras.
 * Its type, and in two cases its title, picks a fixed message to display. A guest-client
 * notification also refreshes the local user data on a background thread and then broadcasts so a
 * listening screen can reload. Pressing OK closes the activity; silent unpair and logout types
 * also clear all notifications and restart at SplashActivity. Showing the dialog marks the app as
 * visible in preferences.
 */
package com.fenlalin.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.tasks.UserListDbInsertTask;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AlertDialogActivity extends Activity {

    Dialog alert;
    Activity thisActivity;
    /**
     * Empty defaults keep the equals checks below free of null errors, so a parse failure simply
     * matches no branch.
     */
    String strTitle = "", strMessage = "", strType = "";
    JSONObject notification_data, customData;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Requesting no title must happen before any content is set, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        thisActivity = this;

        Bundle bundle = getIntent().getExtras();

        try {
            // Both extras must hold JSON object text. If "customData" is malformed, the jump to
            // the catch happens before title and type are read, so both stay empty.
            notification_data = new JSONObject(bundle.getString("notification_data"));
            customData = new JSONObject(bundle.getString("customData"));

            strTitle = getResources().getString(R.string.app_name);
            strMessage = notification_data.getString("title");    // the notification title is what the screen shows
            strType = notification_data.getString("type");

        } catch (Exception e) { e.printStackTrace(); Utilities.logErrors("Push Alert Error 1 : " + e.getLocalizedMessage()); }

        String btnName = "OK";

        // The title is tested first and the branches exclude each other, so this title wins even
        // when the type is a malware type.
        if (strMessage.equals("Un-secured port detected")) {
            strMessage = "Security warnings present";
        } else if (strType.equals("malware-detection-notification") || strType.contains("malware_detection_notifications") || strType.contains("malware_detection_notification")) {
            strMessage = "Malware Detected";
        }else if(strType.equals("new_client_request")){
            strMessage = "New device found. Assign to user";
        }else if (strType.equals("intrusion_detection_notification")) {
            strMessage = "Intrusion alert received";
        }else if(strType.equals("site_access_request")){
            strMessage="Site access request received";
        }else if(strType.equals("new_guest_client_request")){
            // Sets the restore flag before the local refresh starts, whether or not that refresh
            // succeeds.
            ApplicationPreferences.setRestoreUSerDataApi(thisActivity, true);

            try
            {
                // The database is opened on this thread and the open connection is then handed to
                // the background task.
                DatabaseConnection dbConnect = DatabaseConnection.getConnection();
                dbConnect.createDataBase();
                dbConnect.setLog(false);
                dbConnect.openDataBase();

                // A single-thread executor runs tasks in submission order, so the broadcast is
                // sent only after UserListDbInsertTask's run has ended, even if it threw.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new UserListDbInsertTask(thisActivity, dbConnect));

                exe.submit(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentDashboard = new Intent("UsersFragment.PushNotificationReceived");
                        getApplicationContext().sendBroadcast(intentDashboard);
                    }
                });
                // Shutdown still lets both queued tasks run, then ends the worker thread.
                exe.shutdown();
            }
            catch (Exception e){}

            strMessage = "A new guest is connected";
        }
        else if(strType.equals("fw_update_completed_notification")){
            strMessage="Software successfully updated!";
        }
        else if(strType.equals("fw_update_confirmation_notification")){
            strMessage="Software update available";
        }else if(strType.equals("unpause_request")){
            strMessage="Unpause request received";
        }else if(strType.equals("bedtime_extension_request")){
            strMessage="Bedtime extension request received";
        }else if(strType.equals("homework_url_add_request")){
            strMessage="Homework website request received";
        }else if(strType.equals("homework_time_end_request")){
            strMessage="Homework endtime request received";
        }else if(strType.equals("silent_logout_request")){
            // Only this exact logout title is replaced; any other title for this type is shown
            // unchanged.
            if(strMessage.equals("Logout Request")){
                strMessage="Logged in from other device, only one active session is allowed";
            }

        }

        try
        {
            Dialog dialog = new Dialog(thisActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            TextView text = (TextView) dialog.findViewById(R.id.lblHeader);
            text.setText(strMessage);

            TextView dialogOK = (TextView) dialog.findViewById(R.id.lblOK);
            dialogOK.setText(btnName);
            dialogOK.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v)
                {
                    thisActivity.finish();
                    // No message branch above handles silent_unpair_request, so for it the raw
                    // title is shown before this restart path runs.
                    if(strType.equals("silent_unpair_request") || strType.equals("silent_logout_request")){
                         thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((NotificationManager)thisActivity.getSystemService(thisActivity.NOTIFICATION_SERVICE)).cancelAll();
                                Utilities.showActivity(thisActivity,SplashActivity.class);
                            }
                        });
                    }
                }
            });
            alert = dialog;
            Utilities.logI("PushNotificationPopUp Status : Already showing : " + alert.isShowing());
            // These three types call show directly; every other type first checks isShowing.
            if(strType.equals("silent_unpair_request") || strType.equals("silent_logout_request")|| strType.equals("new_client_request")){
                alert.show();
                ApplicationPreferences.setAppVisibility(FenlalinApplication.getContext(), true);
            }else {
                if(!alert.isShowing())
                {
                    alert.show();
                    ApplicationPreferences.setAppVisibility(FenlalinApplication.getContext(), true);
                }
            }


        }
        catch (Exception e) { e.printStackTrace(); Utilities.logErrors("Push Alert Error 2 : " + e.getLocalizedMessage());}
    }
}
