/*
 * Fetches the dashboard info panel with a GET request and caches the raw JSON in tbl_OfflineCache
 * when the reply's status is "ok". The request URL is the server URL, the info panel command, a
 * slash and this device's ID. That full URL also becomes the cache key. run does nothing without
 * an internet connection, and it returns before sending the request if cancelTask is set. Unlike
 * the dashboard task, it does not touch the pause preference.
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

public class DashboardInfoPanelInsertTask implements Runnable {
    Activity thisActivity;
    DatabaseConnection dbConnect;
    String strResponse = "";
    boolean cancelTask = false;

    public DashboardInfoPanelInsertTask(Activity thisActivity, DatabaseConnection dbConnect)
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
            if (Utilities.haveInternet(thisActivity))
            {
                String api_url = thisActivity.getResources().getString(R.string.API_SERVER_URL);
                String api_command = thisActivity.getResources().getString(R.string.get_dashboard_infopanel_api);
                // For example, a device ID of "D7" gives the API URL and command followed by
                // "/D7". The same string is used as the request URL and as the cache key.
                String complete_url = api_url+api_command+"/"+ ApplicationPreferences.getDeviceID(thisActivity);

                // No parameters are sent because the device ID is already part of the URL path.
                ArrayList<FormDataModel> lstParams = new ArrayList<>();

                ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
                lstHeaders.add(new FormDataModel("Content-Type","application/x-www-form-urlencoded"));
                lstHeaders.add(new FormDataModel("Authorization",ApplicationPreferences.getToken(thisActivity)));
                lstHeaders.add(new FormDataModel("app_version", Utilities.getAppVersion(thisActivity)));
                lstHeaders.add(new FormDataModel("device_type","android"));
                lstHeaders.add(new FormDataModel("device_id", ApplicationPreferences.getDeviceID(thisActivity)));

                OkHttpHelper okHttpHelper = new OkHttpHelper(thisActivity);
                okHttpHelper.setConnectionTimeout(15);
                okHttpHelper.setWriteTimeout(15);
                okHttpHelper.setReadTimeout(15);
                okHttpHelper.setApiUrl(complete_url);
                okHttpHelper.setHeaders(lstHeaders);
                okHttpHelper.setParameters(lstParams);
                okHttpHelper.setMethod("get");
                // The cancel flag is checked only once, after the request is configured and before
                // it runs; once execute starts, setting the flag has no effect.
                if (cancelTask) {
                    return;
                }
                strResponse = okHttpHelper.execute();

                // A reply that is not valid JSON throws here, goes to the outer catch and is
                // logged, and nothing is cached.
                JSONObject obj = new JSONObject(strResponse);

                String status = "";
                if (obj.has("status"))
                    status = obj.getString("status");

                // Only an exact "ok" status is cached. A missing status stays "" and is skipped
                // the same way as an error status.
                if (status.equals("ok"))
                {
                    //Insert into tbl_OfflineCache
                    Utilities.logI("Loading Dashboard InfoPaneldata API response ");
                    ContentValues values = new ContentValues();
                    // Keying by the full URL keeps info panel rows for different device IDs apart.
                    values.put("unique_id", complete_url);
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
