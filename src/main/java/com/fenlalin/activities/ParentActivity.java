/*
 * Base activity whose onCreate opens a database connection kept in a static field, reads the app's
 * version name and builds a Picasso loader backed by an OkHttp-based downloader. onResume and
 * onPause record in preferences whether the app is visible, and onResume clears the app's
 * notifications. The static thisActivity is overwritten in each onCreate and onResume, so it
 * refers to the most recently created or resumed instance. Subclasses must call super.onCreate
 * before they use dbConnect or picasso.
 */
package com.fenlalin.activities;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Window;

import com.fenlalin.utils.AppExceptionHandler;
import com.fenlalin.utils.ApplicationPreferences;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.FenlalinApplication;
import com.fenlalin.utils.Utilities;
import com.fenlalin.utils.apihelp.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class ParentActivity extends FragmentActivity {

    /**
     * Shared by every subclass. It is assigned in onCreate and keeps its earlier value, or null,
     * if getConnection throws.
     */
    public static DatabaseConnection dbConnect;
    String appVersion = "";
    public static Activity thisActivity;

    public BluetoothGatt mGatt;
    public Picasso picasso;

    public static DatabaseConnection getDatabaseConn() {
        return dbConnect;
    }

    static {
        // Runs once, when the class is loaded. It enables vector drawables from resources through
        // AppCompat before any subclass inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and before subclasses call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        thisActivity = this;
        if (Utilities.exception_email) {
            // Only when the flag is set does this replace the process-wide handler for uncaught
            // exceptions.
            Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(thisActivity,ParentActivity.class));
        }
        ApplicationPreferences.setAppOpened(thisActivity, true);
        Utilities.logE("getCurrentSsid(Context context): " + Utilities.getCurrentSsid(thisActivity));
        try{
            // The four steps share one try, so a failure in any of them skips the rest. The error
            // is only printed.
            dbConnect = DatabaseConnection.getConnection();
            dbConnect.createDataBase();
            dbConnect.setLog(false);
            dbConnect.openDataBase();

        }catch(Exception e) {
             e.printStackTrace();
        }
        try {
            // If the package lookup fails, appVersion keeps its initial value.
            appVersion = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        OkHttp3Downloader okHttp3Downloader = new OkHttp3Downloader(thisActivity);
        okHttp3Downloader.setConnectionTimeout(40);
        okHttp3Downloader.setReadTimeout(40);
        okHttp3Downloader.setWriteTimeout(40);
        // Each activity instance builds its own Picasso, which onDestroy shuts down.
        picasso = new Picasso.Builder(thisActivity.getApplicationContext()).downloader(okHttp3Downloader).build();
    }

    /**
     * The body is empty and super is not called, so nothing is written to outState by this class
     * or its base classes.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            NotificationManager nMgr = (NotificationManager)
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Any failure getting the service or cancelling is printed and ignored, so onResume
            // continues.
            nMgr.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        thisActivity = this;
        Utilities.hideSoftKeyboard(thisActivity);
        ApplicationPreferences.setAppVisibility(FenlalinApplication.getContext(), true);
        // Stored as a string of epoch milliseconds.
        ApplicationPreferences.setLastAppVisibilityTime(FenlalinApplication.getContext(), "" + System.currentTimeMillis());
        Utilities.logE("App visible");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utilities.logE("App gone");
        Utilities.hideSoftKeyboard(thisActivity);
        ApplicationPreferences.setAppVisibility(FenlalinApplication.getContext(), false);
        // onTrimMemory is invoked directly with the strongest trim level on every pause.
        onTrimMemory(Application.TRIM_MEMORY_COMPLETE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // picasso is still null if onCreate threw before building it.
        if (picasso != null) {
            picasso.shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
