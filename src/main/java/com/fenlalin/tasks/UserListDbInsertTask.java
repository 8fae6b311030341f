/*
 * Downloads the full user and device list with an HTTP GET and rebuilds the local tbl_UserList
 * table from it. When the status is "ok" and data.users exists, one transaction deletes every row
 * and then inserts one row per user. The first user is marked selected. The transaction commits
 * only if the loop finished without cancelTask being set, so a cancel or any exception rolls back
 * to the old rows. On any exception the error is logged and a restore flag is set through
 * setRestoreUSerDataApi. The finally block ends any transaction still open.
 */
package com.fenlalin.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.FormDataModel;
import com.fenlalin.utils.apihelp.OkHttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This task is used to get users list from server and then store it in the database
 */
public class UserListDbInsertTask implements Runnable {

    /**
     * strResponse holds the raw body and status holds the server's status field once parsed.
     */
    String strResponse = "", status = "";
    boolean cancelTask = false;

    Activity thisActivity;
    DatabaseConnection dbConnect;

    public UserListDbInsertTask(Activity thisActivity, DatabaseConnection dbConnect) {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    private void setCancel(boolean value) {
        cancelTask = value;
    }

    @Override
    public void run() {

        try {
            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            String api_command = thisActivity.getResources().getString(R.string.get_user_and_device_list);

            ArrayList<FormDataModel> lstParams = new ArrayList<>();
            ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

            lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
            lstHeaders.add(new FormDataModel("device_type", "android"));
            lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);
            // The URL is base plus command plus "/" plus device ID, and the ID is also sent as a
            // header.
            okHttpHelper.setApiUrl(api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
            okHttpHelper.setHeaders(lstHeaders);
            okHttpHelper.setParameters(lstParams);
            okHttpHelper.setMethod("get");

            strResponse = okHttpHelper.execute();

            JSONObject jsonObjResponse = new JSONObject(strResponse);

            if (jsonObjResponse.has("status")) {

                status = jsonObjResponse.getString("status");

                // The match is case-sensitive. A missing "data" object makes getJSONObject throw,
                // which reaches the catch and sets the restore flag.
                if (status.equals("ok")) {

                    JSONObject jsonObj = jsonObjResponse.getJSONObject("data");

                    if (jsonObj.has("users")) {

                        JSONArray usersArr = jsonObj.getJSONArray("users");

                        dbConnect.getWritableDatabase().beginTransaction();
                        // The old rows are removed inside the transaction, so they return if the
                        // transaction is rolled back.
                        dbConnect.getWritableDatabase().execSQL("delete from tbl_UserList");

                        for (int i = 0; i < usersArr.length(); i++) {

                            // Checked before each user, so a cancel stops the inserts part-way,
                            // and the rollback below then restores the table to its old rows.
                            if (cancelTask) {
                                break;
                            } else {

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

                                if (userObj.has("active_hours")) {
                                    values.put("active_hours", userObj.getString("active_hours"));
                                } else {
                                    values.put("active_hours", "");
                                }

                                // A last_seen put overwrites the one above. active_hours ends up
                                // holding last_seen, or active_hours when last_seen is absent.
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
                                    // bed_time and work_time are stored as JSON text, and a value
                                    // that is not an object throws, which rolls back the whole
                                    // refresh.
                                    values.put("bed_time", userObj.getJSONObject("bed_time").toString());
                                }

                                if (userObj.has("work_time")) {
                                    values.put("work_time", userObj.getJSONObject("work_time").toString());
                                }

                                if (jsonObj.has("devices")) {
                                    // devices comes from the data level, not from the user, so
                                    // every user row gets the same full devices array text.
                                    values.put("devices", jsonObj.getJSONArray("devices").toString());
                                }

                                try {
                                    if (userObj.has("user_id")) {
                                        // index_id strips every "user_" from the ID, for example
                                        // "user_7" becomes "7".
                                        values.put("index_id", userObj.getString("user_id").replace("user_", ""));
                                    }
                                } catch (Exception e) {

                                }

                                if (i == 0) {
                                    // Only the first array entry gets "yes"; the other rows get no
                                    // selected value in this insert.
                                    values.put("selected", "yes");
                                }

                                // CONFLICT_REPLACE means that if two entries clash on a table
                                // constraint, the later entry's row replaces the earlier one.
                                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_UserList", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                            }

                        } // end of for loop

                        if (!cancelTask) {
                            dbConnect.getWritableDatabase().setTransactionSuccessful();
                            dbConnect.getWritableDatabase().endTransaction();
                        } else {
                            // Without setTransactionSuccessful, this ends the transaction with a
                            // rollback, undoing the delete and every insert.
                            dbConnect.getWritableDatabase().endTransaction();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors(" UserListDbInsertTask : " + e.getLocalizedMessage());
            // The restore flag is set to true only on this failure path, including for network,
            // JSON and database errors.
            ApplicationPreferences.setRestoreUSerDataApi(thisActivity, true);
        } finally {
            try {
                // After an exception inside the transaction, this ends it unsuccessfully and rolls
                // back. When the transaction is already ended, any exception from the call is
                // ignored.
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {

            }
        }
    }
}
