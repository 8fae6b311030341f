/*
 * Caches a device details response that the caller has already fetched, with no network request.
 * run parses the string, copies status and message into fields, and inserts the raw response into
 * tbl_OfflineCache only when status is "ok". The cache key is the device details URL for this
 * device, followed by a slash and the device_id given to the constructor. It uses the same key as
 * the fetching device details task, so whichever of the two runs later overwrites the other's row.
 */
package com.fenlalin.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;

import org.json.JSONObject;

public class DevicesDetailsDbInsertFromStringTask implements Runnable {
    Activity thisActivity;
    DatabaseConnection dbConnect;
    String strResponse = "";
    String status = "";
    String message = "";
    String api_command = "";
    String device_id = "";
    boolean cancelTask = false;

    /**
     * device_id is the device whose details are in strResponse; it is added to the cache key, not
     * to the URL.
     */
    public DevicesDetailsDbInsertFromStringTask(Activity thisActivity, DatabaseConnection dbConnect, String device_id, String strResponse)
    {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
        this.device_id = device_id;
        this.strResponse = strResponse;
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
            // The URL is built only to serve as the cache key; nothing is requested.
            String complete_url = api_url + api_command + "/" + ApplicationPreferences.getDeviceID(thisActivity);

            // If strResponse is not JSON, this throws and the outer catch prints the error, and
            // nothing is cached.
            JSONObject jsonObj = new JSONObject(strResponse);
            // A reply with no status field is ignored completely: status and message keep their ""
            // defaults and no row is written.
            if (jsonObj.has("status"))
            {
                status = jsonObj.getString("status");
                if (jsonObj.has("message"))
                    message = jsonObj.getString("message");

                if (status.equals("ok"))
                {
                    //Insert into tbl_OfflineCache
                    ContentValues values = new ContentValues();
                    // For example, if this device's ID is "A1" and device_id is "B2", the key is
                    // the server URL and command followed by "/A1/B2".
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
        }
    }
}
