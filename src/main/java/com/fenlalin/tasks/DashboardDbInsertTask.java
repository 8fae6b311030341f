/*
 * Fetches the dashboard from the API with a GET request and caches the reply in tbl_OfflineCache.
 * run does nothing when Utilities.haveInternet reports no connection. Otherwise it sends the
 * device ID as a parameter and the auth token, app version, device type and device ID as headers,
 * then updates the paused or un-paused preference from data.internet_status. The raw response is
 * stored under the dashboard command name only when its top-level status is "ok". Errors are
 * printed and passed to Utilities.logErrors, and the finally block closes any transaction that is
 * still open.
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

public class DashboardDbInsertTask implements Runnable {
    Activity thisActivity;
    DatabaseConnection dbConnect;
    String strResponse = "";
    boolean cancelTask = false;

    public DashboardDbInsertTask(Activity thisActivity, DatabaseConnection dbConnect)
    {
        this.thisActivity = thisActivity;
        this.dbConnect = dbConnect;
    }

    private void setCancel(boolean cancelTask)
    {
        this.cancelTask = cancelTask;
    }

    public void run()
    {
        try
        {
            // With no connection nothing is fetched, and the cached row and pause preference keep
            // their earlier values.
            if (Utilities.haveInternet(thisActivity))
            {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.dashboard_api);

                ArrayList<FormDataModel> lstParams = new ArrayList();
                // The device ID is sent both as a request parameter here and as a header below.
                lstParams.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                ArrayList<FormDataModel> lstHeaders = new ArrayList();
                lstHeaders.add(new FormDataModel("Content-Type","application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization",ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type","android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                // The same value of 15 is used for the connect, write and read timeouts; its unit
                // is whatever OkHttpHelper applies.
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(api_url + api_command);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                strResponse = okHttpHelper.execute();

                // The pause update is parsed in its own try, so a reply that lacks data still
                // reaches the status check below.
                try{
                    JSONObject obj = new JSONObject(strResponse);
                    JSONObject data = obj.getJSONObject("data");

                    if (data.getString("internet_status").equals("active")){
                        ApplicationPreferences.setTotalPause(thisActivity,"un-paused");
                    } else {
                        ApplicationPreferences.setTotalPause(thisActivity,"paused");
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                // The empty default means a reply with no status field never equals "ok", so
                // nothing is cached.
                String status = "";
                // This second parse is outside the inner try, so a reply that is not JSON throws
                // here and goes to the outer catch, which skips caching.
                JSONObject obj = new JSONObject(strResponse);
                if (obj.has("status"))
                    status = obj.getString("status");

                if (status.equals("ok"))
                {
                    //Insert into tbl_OfflineCache
                    ContentValues values = new ContentValues();
                    // The key is the command name alone, so each successful fetch replaces the
                    // last cached dashboard when unique_id is a unique key.
                    values.put("unique_id", api_command);
                    values.put("data", strResponse);
                    values.put("insert_time", String.valueOf(System.currentTimeMillis()));

                    try {
                        dbConnect.getWritableDatabase().beginTransaction();
                        dbConnect.getWritableDatabase().insertWithOnConflict("tbl_OfflineCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        dbConnect.getWritableDatabase().setTransactionSuccessful();
                        dbConnect.getWritableDatabase().endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Utilities.logErrors(" DashboardDbInsertTask : " + ex.getLocalizedMessage());
        } finally {
            try {
                dbConnect.getWritableDatabase().endTransaction();
            } catch (Exception e) {
            }
        }
    }
}
