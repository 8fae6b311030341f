/*
 * Startup activity that saves the FCM token, shows the splash layout, resets a set of preference
 * flags and drops expired delayed-pause entries. It then makes sure the database tables and
 * later-added columns exist on a background thread before opening MainActivity. Control runs
 * onCreate, then init, then DbCreationTask on a single-thread executor, and finally
 * Utilities.showActivity. init copies the connection that ParentActivity.onCreate opened into this
 * class's own dbConnect, and the background task uses that copy. Pause times are compared in whole
 * seconds since the epoch.
 */
package com.fenlalin.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;
import com.fenlalin.R;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;

import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends ParentActivity {
    /**
     * Hides ParentActivity's static field of the same name; after onCreate both refer to this
     * instance.
     */
    Activity thisActivity;
    Resources res;

    /**
     * Hides the static field in ParentActivity; init fills it from the static getter.
     */
    public DatabaseConnection dbConnect;

    @Override
    protected void onCreate(Bundle savedInstatanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0,0);
        // super.onCreate opens the shared connection, which init reads afterwards.
        super.onCreate(savedInstatanceState);
        thisActivity = this;

        // The token is saved, then read back from preferences for the two log lines.
        ApplicationPreferences.setFCMDeviceToken(thisActivity, FirebaseInstanceId.getInstance().getToken());
        Utilities.logI("FCM TOKEN: " + ApplicationPreferences.getFCMDeviceToken(thisActivity));
        Utilities.logI("SplashActivity FCM token length : " + ApplicationPreferences.getFCMDeviceToken(thisActivity).length());
        try {
            TimeZone tz = TimeZone.getDefault();
            Utilities.logI("TimeZone : " + tz.getDisplayName(false, TimeZone.SHORT) + "       Timezon id : " + tz.getID());
        }catch(Exception e){}
        res = thisActivity.getResources();
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(thisActivity);
        init();

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void init(){
        try {
            // getDatabaseConn is static, so this reads ParentActivity.dbConnect; the cast plays no
            // part in the lookup.
            dbConnect = ((ParentActivity) thisActivity).getDatabaseConn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every launch resets these flags: the API flags and the device-list insert flag to true,
        // pause-in-progress to false and the default app list to an empty string.
        ApplicationPreferences.setDashBoardApi(thisActivity, true);
        ApplicationPreferences.setDashBoardInfoApi(thisActivity, true);
        ApplicationPreferences.setDashBoardUpdateApi(thisActivity, true);
        ApplicationPreferences.setRestoreUSerDataApi(thisActivity, true);
        ApplicationPreferences.setNetworkDataApi(thisActivity, true);
        ApplicationPreferences.setServiceQualitySettingsApi(thisActivity, true);
        ApplicationPreferences.setAdminApi(thisActivity, true);
        ApplicationPreferences.setDefaultAppListRequestApi(thisActivity, "");
        ApplicationPreferences.setDevicesListDbInsertTask(thisActivity, true);
        ApplicationPreferences.setMalwareRequestApi(thisActivity, true);
        ApplicationPreferences.setPauseRequestInProgress(thisActivity, false);
        FenlalinApplication.isSpeedTestDone = false;

        try{
            // A value of zero or less means no dashboard pause is stored. Example: pauseTime 1000
            // and currentTime 1001 give 1001 > 1000, so the stored time is reset to 0.
            long pauseTime = ApplicationPreferences.getDelayedPauseDashBoard(thisActivity);
            if(pauseTime>0) {
                long currentTime = System.currentTimeMillis() / 1000L;
                Utilities.logI("SplashActivity checking Dashboard delayed pause time is greater than current time : " + "Delayed Pause time " + pauseTime + "   currentTime   " + currentTime);
                if (currentTime > pauseTime) {
                    ApplicationPreferences.setDelayedPauseDashBoard(thisActivity,0L);
                }
            }
        }catch (Exception e){}
        try{
            // The preference holds a JSON array of objects, each with a pause_time in seconds. A
            // parse error or a missing pause_time jumps to the catch, so nothing is written back.
            JSONArray menuArray = new JSONArray(ApplicationPreferences.getDelayedPauseUserLevel(thisActivity));
            long currentTime = System.currentTimeMillis()/1000L;
            if(menuArray.length()>0)
                Utilities.logI("SplashActivity checking Userlevel delayed pause time is greater than current time : " + menuArray + "   currentTime   " + currentTime);
            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject jsonObject = menuArray.getJSONObject(i);
                long pauseTime = jsonObject.getLong("pause_time");
                // The comparison is strict, so an entry whose pause_time equals the current second
                // is kept.
                if(currentTime > pauseTime){
                    // Removing an element shifts later ones left, so i-- makes the loop check the
                    // same index again. Example: [expired, live] removes index 0, i becomes -1,
                    // and the increment rechecks index 0, which now holds live. JSONArray.remove
                    // needs API 19, which the KITKAT target on init covers.
                    menuArray.remove(i);
                    i--;
                }
            }
            // The pruned array replaces the stored one, even when nothing was removed.
            ApplicationPreferences.setDelayedPauseUserLevel(thisActivity, menuArray.toString());
        }catch (Exception e){}
        try{
            // Prunes the device-level list by the same rules as the user-level list above.
            JSONArray deviceArray = new JSONArray(ApplicationPreferences.getDelayedPauseDeviceLevel(thisActivity));
            long currentTime = System.currentTimeMillis()/1000L;
            if(deviceArray.length()>0)
                Utilities.logI("SplashActivity checking Devicelevel delayed pause time is greater than current time : " + deviceArray + "   currentTime   " + currentTime);
            for (int i = 0; i < deviceArray.length(); i++) {
                JSONObject jsonObject = deviceArray.getJSONObject(i);
                long pauseTime = jsonObject.getLong("pause_time");
                if(currentTime > pauseTime){
                    deviceArray.remove(i);
                    i--;
                }
            }
            ApplicationPreferences.setDelayedPauseDeviceLevel(thisActivity, deviceArray.toString());
        }catch (Exception e){}
        Utilities.checkFor5MinforUpdateNow(thisActivity);

        // The table work runs off the main thread. shutdown lets the submitted task finish but
        // accepts no further tasks.
        ExecutorService exe = Executors.newSingleThreadExecutor();
        exe.submit(new DbCreationTask());
        exe.shutdown();
    }
    /**
     * Returns true only if the query succeeds and the cursor has a column with that name. The
     * caller treats false as missing and issues an ALTER.
     */
    public boolean existsColumnInTable(DatabaseConnection dbConnect,String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows; only the column layout is needed
            mCursor = dbConnect.executeQuery("SELECT * FROM " + inTable + " LIMIT 0");

            // getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1) return true;
            else return false;
        }
        catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            Utilities.logV("When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            // Errors such as a missing table also give false, so the caller goes on to attempt the
            // ALTER.
            return false;
        }
        finally {
            // The cursor is closed whether the check returns true, returns false or fails.
            if (mCursor != null) mCursor.close();
        }
    }
    /**
     * Every statement is conditional, so rerunning it on each launch changes nothing once the
     * schema is current. The first exception skips every later statement, but MainActivity is
     * still opened.
     */
    class DbCreationTask implements Runnable{
        @Override
        public void run() {
            try {
                // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged. That is why the
                // columns added later are checked one by one below.
                String create_user_list = "CREATE TABLE IF NOT EXISTS tbl_UserList (user_id TEXT  NOT NULL PRIMARY KEY,user_name TEXT  NULL,selected TEXT DEFAULT 'no' NULL,number_of_devices TEXT  NULL,active_hours TEXT  NULL,age_profile TEXT  NULL,filter_mode TEXT  NULL,profile_picture TEXT  NULL,internet_status TEXT  NULL,safe_search TEXT  NULL,youtube_safe_search TEXT  NULL,bed_time TEXT  NULL,work_time TEXT  NULL,devices TEXT  NULL)";
                dbConnect.executeUpdate(create_user_list);
                // Example: a tbl_UserList created without is_vpn_allowed gets the column here, and
                // the next launch finds it and skips the ALTER.
                if (!existsColumnInTable(dbConnect, "tbl_UserList", "is_vpn_allowed"))
                {
                    Utilities.logV("status column not exist == ");
                    String alter="ALTER TABLE tbl_UserList ADD COLUMN is_vpn_allowed TEXT";
                    dbConnect.executeUpdate(alter);
                }
                if (!existsColumnInTable(dbConnect, "tbl_UserList", "enable_browsing_history"))
                {
                    Utilities.logV("status column not exist == ");
                    String alter="ALTER TABLE tbl_UserList ADD COLUMN enable_browsing_history TEXT";
                    dbConnect.executeUpdate(alter);
                }
                if (!existsColumnInTable(dbConnect, "tbl_UserList", "apps"))
                {
                    Utilities.logV("status column not exist == ");
                    String alter="ALTER TABLE tbl_UserList ADD COLUMN apps TEXT";
                    dbConnect.executeUpdate(alter);
                }
                if (!existsColumnInTable(dbConnect, "tbl_UserList", "index_id"))
                {
                    Utilities.logV("status column not exist == ");
                    String alter="ALTER TABLE tbl_UserList ADD COLUMN index_id NUMERIC";
                    dbConnect.executeUpdate(alter);
                }
                // This table and tbl_DevicesList are created without any column checks.
                String create_offline_cache = "CREATE TABLE IF NOT EXISTS tbl_OfflineCache (unique_id TEXT  NOT NULL PRIMARY KEY,data TEXT  NULL,insert_time TEXT  NULL)";
                dbConnect.executeUpdate(create_offline_cache);
                String create_devices_list = "CREATE TABLE IF NOT EXISTS tbl_DevicesList (device_id TEXT  NOT NULL PRIMARY KEY,user_id TEXT  NULL,device_name TEXT  NULL,device_type TEXT  NULL,manufacturer TEXT NULL,ip_address TEXT  NULL,last_seen TEXT  NULL,internet_status TEXT  NULL,category TEXT NULL,user_name TEXT  NULL,vendor TEXT  NULL,static_ip TEXT  NULL,isStaticIP TEXT  NULL,port_forwarding TEXT  NULL,intrusion_monitoring TEXT  NULL,column2 TEXT  NULL)";
                dbConnect.executeUpdate(create_devices_list);
                // The two-second wait keeps the splash on screen after the schema work. An
                // exception in an earlier statement skips it.
                Thread.sleep(2000);
            } catch (Exception Ex) {
                Ex.printStackTrace();
            } finally {
                // Runs in finally on the executor thread, so MainActivity opens whether the schema
                // work succeeded or failed.
                Utilities.showActivity(thisActivity,MainActivity.class);
            }
        }
    }

    @Override
    protected void onResume() {
        // Only super is called, so ParentActivity's notification clearing and visibility
        // bookkeeping still run for the splash.
        super.onResume();

    }

    @Override
    protected void onPause() {
        // ParentActivity.onPause marks the app invisible and trims memory here as well.
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        Utilities.logV("inside ondestroy mainactivity");
        // ParentActivity.onDestroy shuts down the Picasso instance this activity built.
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only super is called; this class adds nothing to configuration handling.
        super.onConfigurationChanged(newConfig);
    }
}
