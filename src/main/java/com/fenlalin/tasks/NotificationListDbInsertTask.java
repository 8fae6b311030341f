/*
 * Fetches the device's pending notifications with an HTTP GET and caches the raw response body in
 * the local tbl_OfflineCache table. The request carries the auth token plus app version, device
 * type and device ID headers. The response is stored with no parsing, keyed by the
 * pending-notifications command string and stamped with the current time in milliseconds. Any
 * failure is printed and logged through Utilities.logErrors, and a finally block ends a
 * transaction that may still be open.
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

public class NotificationListDbInsertTask implements Runnable {

    String strResponse = "";

    Activity thisActivity;
    DatabaseConnection dbConnect;
    boolean cancelTask = false;

    public NotificationListDbInsertTask(Activity thisActivity, DatabaseConnection dbConnect) {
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
            // The command path gets "/" and the device ID appended here, so the full URL is base
            // plus command plus "/" plus ID.
            String api_command = thisActivity.getResources().getString(R.string.pending_notifications_api) + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            ArrayList<FormDataModel> lstParams = new ArrayList<>();
            ArrayList<FormDataModel> lstHeaders = new ArrayList<>();

            lstHeaders.add(new FormDataModel("Content-Type", "application/x-www-form-urlencoded"));
            lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));
            lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
            lstHeaders.add(new FormDataModel("device_type", "android"));
            // The device ID goes both in the path and in this header.
            lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);
            okHttpHelper.setApiUrl(api_url + api_command);
            okHttpHelper.setHeaders(lstHeaders);
            okHttpHelper.setParameters(lstParams);
            okHttpHelper.setMethod("get");

            strResponse = okHttpHelper.execute();

            // The whole response body is written to the verbose log.
            Utilities.logV("okHttp Response: " + strResponse);

            ContentValues values = new ContentValues();
            // The cache key is the bare command resource string, without the device ID that the
            // request URL carries.
            values.put("unique_id", thisActivity.getResources().getString(R.string.pending_notifications_api));
            values.put("data", strResponse);
            // The time is stored as text of System.currentTimeMillis().
            values.put("insert_time", String.valueOf(System.currentTimeMillis()));

            try {
                dbConnect.getWritableDatabase().beginTransaction();
                // CONFLICT_REPLACE means a row that clashes with this one on a table constraint is
                // deleted before this row is inserted.
                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {
                // An insert error is printed here and not passed to the outer catch, so it is not
                // sent to logErrors.
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utilities.logErrors(" NotificationListDbInsertTask : " + e.getLocalizedMessage());
        } finally {
            try {
                // If the insert threw before the transaction was ended, this call ends it without
                // a success mark, which rolls it back. When no transaction is open, any exception
                // from the call is swallowed.
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {

            }
        }
    }
}
