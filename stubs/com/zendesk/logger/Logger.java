// Stand-in for the Zendesk support SDK's Logger (the SDK is not served): switches the stand-in's log lines on or off.
package com.zendesk.logger;

import android.util.Log;

public class Logger {

    private static boolean loggable = false;

    public static void setLoggable(boolean isLoggable) {
        loggable = isLoggable;
    }

    public static void d(String tag, String message) {
        if (loggable) {
            Log.d(tag, message);
        }
    }
}
