/*
 * Shows a dialog that cannot be cancelled, with a server message and an error code taken from
 * intent extras. When the dialog is shown, it also wipes local state on a background thread. The
 * wipe deletes rows from every table in the database, clears the "key" preferences, resets the
 * device ID and records the unpair time. Pressing OK opens MainActivity, adding a "playstore"
 * extra when the code is "100", and finishes this activity.
 */
package com.fenlalin.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlertDialogCustomErrorCodeActivity extends Activity {

    Dialog alert;
    Activity thisActivity;
    /**
     * Filled from the "message" and "custom_error_code" extras.
     */
    String strMessage = "", strErrorCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        thisActivity = this;

        Bundle bundle = getIntent().getExtras();

        try {
            strMessage = bundle.getString("message");
            strErrorCode = bundle.getString("custom_error_code");
        } catch (Exception e) { e.printStackTrace(); Utilities.logErrors("Push AlertCustomErrorCode Error 1 : " + e.getLocalizedMessage()); }

        String btnName = "OK";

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
                    // MainActivity is started in every case; only the extra differs.
                    Intent i1 = new Intent(thisActivity, MainActivity.class);

                    if(strErrorCode.equals("100")){ // error code 100: send the user to the Play Store

                        i1.putExtra("playstore", "yes");
                    }

                    thisActivity.startActivity(i1);
                    thisActivity.finish();
                    thisActivity.finish();
                }
            });
            alert = dialog;
            // The wipe is queued only when the dialog is about to be shown. It runs alongside the
            // dialog, so local data may already be gone before OK is pressed.
            if(!alert.isShowing()){

                // A one-task executor; shutdown lets the task finish, then the thread ends.
                ExecutorService exe = Executors.newSingleThreadExecutor();
                exe.submit(new DeletePrefAndDb());
                exe.shutdown();
                alert.show();
            }
        }
        catch (Exception e) { e.printStackTrace(); Utilities.logErrors("Push AlertCustomErrorCode Error 2 : " + e.getLocalizedMessage());}
    }

    /**
     * An inner, non-static class so run can reach the enclosing activity's getApplicationContext.
     */
    class DeletePrefAndDb implements Runnable{

        @Override
        public void run() {

            DatabaseConnection dbConnect=null;
            try
            {
                // If opening fails, the trace is printed and the cleanup block below hits its own
                // catch.
                dbConnect = DatabaseConnection.getConnection();
                dbConnect.createDataBase();
                dbConnect.setLog(false);
                dbConnect.openDataBase();

            }catch (Exception e) { e.printStackTrace(); }

            // empty every table in the database
            try
            {
                // sqlite_master lists indexes, views and triggers as well as tables; a delete on
                // such a name throws, and the inner catch lets the loop go on to the next name.
                Cursor c = dbConnect.executeQuery("SELECT name FROM sqlite_master order by name");
                if (c != null) {
                    // The first moveToNext puts the cursor on row 0, and the loop then advances
                    // once per row. For 3 names it reads rows 0, 1 and 2, and the last advance
                    // just returns false.
                    if (c.moveToNext()) {
                        for (int i = 0; i < c.getCount(); i++) {
                            Utilities.logV("delete from " + c.getString(c.getColumnIndex("name")));
                            try {
                                dbConnect.executeUpdate("delete from " + c.getString(c.getColumnIndex("name")));
                            } catch (Exception e) {

                            }

                            // Logs a single completion line on the last row.
                            if (i == c.getCount() - 1) {
                                Utilities.logV("delete finished");
                            }
                            c.moveToNext();
                        }
                    }
                    c.close();
                }
            }catch(Exception e){
                e.printStackTrace();
                Utilities.logErrors("MyFirebaseMessagingService DeletePrefAndDb 1 : " + e.getLocalizedMessage());
            }

            try
            {
                // Commit writes the clear synchronously. The two setters run after it, so any
                // values they store in this file are not erased.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("key", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
                ApplicationPreferences.setLog(getApplicationContext(),true);
                // The unpair time is stored as milliseconds since the epoch, converted to a
                // string.
                ApplicationPreferences.setLasUnpairTime(getApplicationContext(), String.valueOf(System.currentTimeMillis()));

            } catch (Exception e) { e.printStackTrace(); Utilities.logErrors("MyFirebaseMessagingService DeletePrefAndDb 2 : " + e.getLocalizedMessage()); }

            try {
                // Resets the device ID to an empty string; a failure here is ignored.
                ApplicationPreferences.setDeviceID(getApplicationContext(),"");
            } catch (Exception e) { }


        }
    }
}
