/*
 * Saves a dashboard API response that the caller already holds into the offline cache without
 * making any network call. run first reads data.internet_status from the JSON and stores a paused
 * or un-paused flag in ApplicationPreferences. It then writes the whole response string to
 * tbl_OfflineCache under the dashboard API command name. The cache write does not depend on the
 * status check: a response with no internet_status, or one that is not valid JSON, is still
 * cached.
 */
package com.fenlalin.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;

import org.json.JSONObject;

public class DashboardDbInsertFromStringTask implements Runnable {
    Activity thisActivity;
    DatabaseConnection dbConnect;
    String strResponse = "";
    boolean cancelTask = false;

    /**
     * strResponse must be the raw JSON text; run parses it and also caches it unchanged.
     */
    public DashboardDbInsertFromStringTask(Activity thisActivity, DatabaseConnection dbConnect, String strResponse)
    {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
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
            String api_command = thisActivity.getResources().getString(R.string.dashboard_api);
            // This parse has its own try, so a response without data or internet_status only skips
            // the pause update and the cache insert below still runs.
            try{
                JSONObject obj = new JSONObject(strResponse);
                JSONObject data = obj.getJSONObject("data");

                // Any value other than exactly "active" counts as paused, including a different
                // case such as "Active".
                if (data.getString("internet_status").equals("active")){
                    ApplicationPreferences.setTotalPause(thisActivity,"un-paused");
                } else {
                    ApplicationPreferences.setTotalPause(thisActivity,"paused");
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            //Insert into tbl_OfflineCache
            ContentValues values = new ContentValues();
            // The key is the command string alone, so every dashboard response shares one cache
            // key.
            values.put("unique_id", api_command);
            values.put("data", strResponse);
            values.put("insert_time", String.valueOf(System.currentTimeMillis()));

            try {
                dbConnect.getWritableDatabase().beginTransaction();
                // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique or
                // primary key constraint replaces that row instead of causing an error.
                dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                dbConnect.getWritableDatabase().setTransactionSuccessful();
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                }
            });
        }
    }
}
