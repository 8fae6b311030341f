/*
 * Fetches details for one device with a GET request and caches the raw reply in tbl_OfflineCache
 * when its status is "ok". The request goes to the device details command followed by this
 * device's own ID, and the target device is sent as the client_device_id parameter. The reply's
 * status and message are kept in fields. The cache key is the request URL plus "/" plus the target
 * device_id, which matches the key used by the from-string variant. This task does not check for a
 * connection first, so a failed request ends in the outer catch.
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

import org.json.JSONObject;

public class DevicesDetailsDbInsertTask implements Runnable {
    Activity thisActivity;
    DatabaseConnection dbConnect;
    String strResponse = "";
    String status = "";
    String message = "";
    String api_command = "";
    String device_id = "";
    boolean cancelTask = false;

    /**
     * device_id names the device to look up; it is different from this device's own ID, which
     * comes from ApplicationPreferences.
     */
    public DevicesDetailsDbInsertTask(Activity thisActivity, DatabaseConnection dbConnect, String device_id)
    {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.device_id = device_id;
    }

    private void setCancel(boolean cancelTask)
    {
        this.cancelTask = cancelTask;
    }

    @Override
    public void run()
    {
        try
        {
            String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
            api_command = thisActivity.getResources().getString(R.string.get_device_details_api);
            String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            ArrayList<FormDataModel> lstParams = new ArrayList();
            // The target device goes in a parameter, not in the path, so the request URL is the
            // same for every device looked up.
            lstParams.add(new FormDataModel("client_device_id",device_id));

            ArrayList<FormDataModel> lstHeaders = new ArrayList();
            lstHeaders.add(new FormDataModel("Content-Type","application/x-www-form-urlencoded"));
            // Only the content type and auth token are sent as headers; app version, device type
            // and device ID are not.
            lstHeaders.add(new FormDataModel("Authorization", ApplicationPreferences.getToken(thisActivity)));

            OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
            okHttpHelper.setConnectionTimeout(15);
            okHttpHelper.setWriteTimeout(15);
            okHttpHelper.setReadTimeout(15);
            // This is the same string as complete_url, built again from the same parts.
            okHttpHelper.setApiUrl(api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity));
            okHttpHelper.setHeaders(lstHeaders);
            okHttpHelper.setParameters(lstParams);
            okHttpHelper.setMethod("get");
            strResponse = okHttpHelper.execute();
			
            // A reply that is not JSON throws here; the outer catch prints it and logs it through
            // Utilities.logErrors.
            JSONObject jsonObj = new JSONObject(strResponse);
            if (jsonObj.has("status"))
            {
                status = jsonObj.getString("status");
                if (jsonObj.has("message"))
                    message = jsonObj.getString("message");

                if (status.equals("ok"))
                {
                    //Insert into tbl_OfflineCache
                    ContentValues values = new ContentValues();
                    // Adding device_id keeps one row per looked-up device, even though they all
                    // share the same request URL.
                    values.put("unique_id", complete_url + "/" + device_id);
                    values.put("data", strResponse);
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));
                    try
                    {
                        dbConnect.getWritableDatabase().beginTransaction();
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Utilities.logErrors(" DeviceDetailsDbInsertTask : " + ex.getLocalizedMessage());
        } finally {
            try {
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {
            }
        }
    }
}
