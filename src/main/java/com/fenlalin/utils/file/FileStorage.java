/*
 * Builds path strings for shared external storage and for the app's private storage, and creates
 * named folders under the external cache directory. The path getters only build strings, except
 * getNeedsdoDataDirectory, whose getDir call also creates its folder. getObjectPersistDirectory
 * extends that path.
 */
package com.fenlalin.utils.file;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;

public class FileStorage {
    /**
     * Get External SD card path
     */
    public static String getExternalSdCardPath() {
        File lsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        return lsDir.getAbsolutePath();
    }

    /***
     * Get the Hidden needsdo Directory
     */
    public static String getNeedsdoHiddenDirectory() {
        // The leading dot hides the folder from normal directory listings. This method does not
        // create the folder.
        File lsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.needsdo");
        return lsDir.getAbsolutePath();
    }

    /***
     * Get Application own sandbox directory
     */
    public static String getNeedsdoDataDirectory(Activity thisActivity) {
        ContextWrapper cw = new ContextWrapper(thisActivity.getApplicationContext());
        File lsDir = cw.getDir("needsdo", Context.MODE_PRIVATE);
        return lsDir.getAbsolutePath();
    }

    /***
     * Get Sandbox Android Object persistent directory
     */
    public static String getObjectPersistDirectory(Activity thisActivity) {
        // The trailing slash lets callers append a file name directly. The obj folder itself is
        // not created here.
        return getNeedsdoDataDirectory(thisActivity) + "/obj/";
    }

    /**
     * Creating the directory
     */
    public static File createCacheDirectory(Activity thisActivity, String dir_name) {
        File file = new File(thisActivity.getExternalCacheDir(), dir_name);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null only when an exception is thrown. A File is still returned when
            // mkdirs creates nothing.
            file = null;
        }
        return file;
    }

    /**
     * Picasso Cache reference
     */
    public static File createPicassoCache(Activity thisActivity) {
        return createCacheDirectory(thisActivity, "picasso_cache");
    }
}
