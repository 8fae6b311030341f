package com.fenlalin.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application object named in the manifest. It gives the code a context where no activity is
 * at hand (services, receivers, tasks) and holds the flags that screens hand to each other.
 */
public class FenlalinApplication extends Application {

    private static FenlalinApplication mInstance;

    /** Set while a speed test runs, so a second one is refused until the result or a reset. */
    public static boolean isSpeedTestDone = false;
    /** Set when an app on/off entry was changed, so the app list reloads it. */
    public static boolean isAppUpdated = false;
    /** Set when an app on/off change waits for the user settings screen's save. */
    public static boolean isAppUpdatedforSaveButton = false;
    /** Set after a device was edited, so the device screens refresh. */
    public static boolean isDeviceUpdated = false;
    /** Set after a device moved to another user, so the users tab refreshes. */
    public static boolean isUSerFragmentRefresh = false;
    /** Set after a new device was accepted as managed, so the notification list refreshes. */
    public static boolean isNewDeviceConnectedIsManaged = false;
    /** The apps list (JSON text) being edited for a user; "" when none is loaded. */
    public static String defaultAppsList = "";
    /** The getting-started video link once fetched; "" until then. */
    public static String isVideoLinkAvailable = "";
    /** The user last selected on the users tab. */
    public static String selectedUserId = "0";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized FenlalinApplication getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }
}
