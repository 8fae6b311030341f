/*
 * Keeps the app's settings and session values in Android SharedPreferences through static setter
 * and getter pairs, each pair tied to one key constant declared just above it. Every pair except
 * the FB token pair uses the private file named by KEY; the FB token pair uses the file named by
 * DONT_DELETE_KEY. Setters write with commit and return its result, and many string setters first
 * refuse null, "" and the literal text "null". Getters hand back a fixed default when the entry is
 * absent, and the pairs wrapped in try/catch also return that default if reading throws. Passwords
 * are stored only as passwordHash output, and a few constants hold the same key string, so their
 * pairs share one stored entry.
 */
package com.fenlalin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONArray;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Has only static members and no fields beyond key constants, so each call reopens the preferences
 * file from the Context it is given; a null Context throws NullPointerException in the unguarded
 * methods.
 */
public class ApplicationPreferences {

    /**
     * The value of each key constant is the name on disk, so changing it leaves values saved under
     * the old name unreadable by the getters.
     */
    private static final String FCM_REGISTRATION_TOKEN = "FCM_REGISTRATION_TOKEN";
    /**
     * Used as the preferences file name rather than an entry key; every method except the FB token
     * pair opens this file, so renaming it hides all earlier saved values at once.
     */
    private static final String KEY = "key";
    /**
     * The stored key includes the trailing space, so any other reader of the file must use exactly
     * this string.
     */
    private static final String LOG = "logger ";

    /**
     * Stores the value as given with no check; under Android's Editor rules a null value removes
     * the entry, after which getFCMDeviceToken returns "".
     */
    public static boolean setFCMDeviceToken(Context mActivity, String registerId) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        // MODE_PRIVATE keeps the file readable only by this app; the same call appears in every
        // method below.
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putString(FCM_REGISTRATION_TOKEN, registerId);
        // commit writes synchronously on the calling thread and returns true only when the change
        // reached storage, so callers on the main thread wait for disk I/O.
        return editor.commit();
    }

    public static String getFCMDeviceToken(Context mActivity) {

        SharedPreferences myPrefs;
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" both when the token was never set and after it was removed by a null write.
        return myPrefs.getString(FCM_REGISTRATION_TOKEN, "");
    }

    /**
     * Like LOG, this stored key ends with a space that is part of the name.
     */
    private static final String IS_VISIBLE = "isvisible ";
    private static final String CURRENT_ACTIVITY = "CURRENT_ACTIVITY";

    /**
     * Unconditional boolean write; the flag starts as false because getLog defaults to false.
     */
    public static boolean setLog(Context mContext, boolean log) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putBoolean(LOG, log);
        return editor.commit();
    }

    public static boolean getLog(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // A missing entry reads as false, so logging stays off until setLog(ctx, true) has
        // committed.
        return myPrefs.getBoolean(LOG, false);
    }

    /**
     * Stores the flag with no checks and returns the commit result.
     */
    public static boolean setAppVisibility(Context mContext, boolean visible) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putBoolean(IS_VISIBLE, visible);
        return editor.commit();
    }

    public static boolean getAppVisibility(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Defaults to false, so the app counts as not visible until a true value is stored.
        return myPrefs.getBoolean(IS_VISIBLE, false);
    }

    /**
     * Takes the string as is; null removes the entry and "" is stored as an empty value, both
     * reading back as "".
     */
    public static boolean setCurrentActivity(Context mContext, String activity) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putString(CURRENT_ACTIVITY, activity);
        return editor.commit();
    }

    public static String getCurrentActivity(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(CURRENT_ACTIVITY, "");
    }

    private static final String LAST_APP_VISIBILITY_TIME = "LAST_APP_VISIBILITY_TIME";

    /**
     * The time is kept as a String, not a long, so callers convert it themselves on both sides.
     */
    public static boolean setLastAppVisibilityTime(Context mContext, String millis) {
        boolean b = false;
        // Refuses null, empty text and the four-letter text "null"; for example
        // setLastAppVisibilityTime(ctx, "null") returns false and leaves any earlier value in
        // place.
        if (millis != null && !millis.equals("") && !millis.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(LAST_APP_VISIBILITY_TIME, millis);
            b = editor.commit();
        }

        // b is still false when the input was refused, so false means either refused input or a
        // failed commit, and callers cannot tell which.
        return b;
    }

    public static String getLastAppVisibilityTime(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "0" when unset, so parsing the result as a number gives 0 instead of failing on
        // an empty string.
        return myPrefs.getString(LAST_APP_VISIBILITY_TIME, "0");
    }

    private static final String WINDOW_HEIGHT = "windowheight";

    /**
     * Same guard as setLastAppVisibilityTime: null, "" and "null" are refused and return false
     * without writing.
     */
    public static boolean setLastWindowHeight(Context mContext, String height) {
        boolean b = false;
        if (height != null && !height.equals("") && !height.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();
            editor.putString(WINDOW_HEIGHT, height);
            b = editor.commit();
        }

        return b;
    }

    public static String getLastWindowHeight(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Defaults to "0" like the visibility time, so a first read parses cleanly.
        return myPrefs.getString(WINDOW_HEIGHT, "0");
    }

    private static final String WINDOW_WIDTH = "windowwidth";

    /**
     * Width uses the same guarded string pattern as height and is stored under a separate key.
     */
    public static boolean setLastWindowWidth(Context mContext, String width) {
        boolean b = false;
        if (width != null && !width.equals("") && !width.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(WINDOW_WIDTH, width);
            b = editor.commit();
        }

        return b;
    }

    public static String getLastWindowWidth(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "0" when no width has been saved yet.
        return myPrefs.getString(WINDOW_WIDTH, "0");
    }

    private static final String FIRST_TIME_LOGIN = "firsttimelogin";

    /**
     * Unconditional write of the flag; the default read by getFirstTimeLogin is true, so only an
     * explicit false changes what callers see.
     */
    public static boolean setFirstTimeLogin(Context mContext, boolean login) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putBoolean(FIRST_TIME_LOGIN, login);
        return editor.commit();
    }

    public static boolean getFirstTimeLogin(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Default true: a fresh install reports true until setFirstTimeLogin(ctx, false) has
        // committed.
        return myPrefs.getBoolean(FIRST_TIME_LOGIN, true);
    }

    private static final String USER_ID = "user_id";

    /**
     * Guarded like the other string setters, so the stored id can never become "" or "null"
     * through this method.
     */
    public static boolean setUserId(Context mContext, String id) {
        boolean b = false;
        if (id != null && !id.equals("") && !id.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(USER_ID, id);
            b = editor.commit();
        }

        return b;
    }

    public static String getUserId(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" when no id has been accepted yet.
        return myPrefs.getString(USER_ID, "");
    }

    /**
     * The constant is named USER_NAME but the entry on disk is "last_name"; only this string
     * matters when reading the file directly.
     */
    private static final String USER_NAME = "last_name";

    /**
     * Refuses null, "" and "null", returning false and keeping the previous name.
     */
    public static boolean setUserName(Context mContext, String name) {
        boolean b = false;
        if (name != null && !name.equals("") && !name.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(USER_NAME, name);
            b = editor.commit();
        }

        return b;
    }

    public static String getUserName(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(USER_NAME, "");
    }

    private static final String MOBILE_CODE = "MOBILE_CODE";

    /**
     * Unlike its neighbours this guard has no empty check, so "" is stored and can overwrite an
     * earlier code; only null and "null" are refused.
     */
    public static boolean setMobileCode(Context mContext, String code) {
        boolean b = false;
        if (code != null && !code.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(MOBILE_CODE, code);
            b = editor.commit();
        }

        return b;
    }

    public static String getMobileCode(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" both when unset and when an empty code was stored.
        return myPrefs.getString(MOBILE_CODE, "");
    }

    private static final String COUNTRY_CODE = "COUNTRY_CODE";

    /**
     * Full guard: null, "" and "null" are refused with a false result.
     */
    public static boolean setCountryCode(Context mContext, String code) {
        boolean b = false;
        if (code != null && !code.equals("") && !code.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(COUNTRY_CODE, code);
            b = editor.commit();
        }

        return b;
    }

    public static String getCountryCode(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(COUNTRY_CODE, "");
    }

    private static final String PROFILE_PHOTO = "profilephoto";

    /**
     * Guarded string write; a refused value leaves the earlier photo entry untouched.
     */
    public static boolean setProfilePhoto(Context mContext, String photo) {
        boolean b = false;
        if (photo != null && !photo.equals("") && !photo.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(PROFILE_PHOTO, photo);
            b = editor.commit();
        }

        return b;
    }

    public static String getProfilePhoto(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(PROFILE_PHOTO, "");
    }

    /**
     * Entry name on disk is "apitoken".
     */
    private static final String TOKEN = "apitoken";

    /**
     * Refuses null, "" and "null"; since there is no unguarded way to write this key, the stored
     * token can only be replaced, not cleared, through this class.
     */
    public static boolean setToken(Context mContext, String token) {
        boolean b = false;
        if (token != null && !token.equals("") && !token.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(TOKEN, token);
            b = editor.commit();
        }

        return b;
    }

    public static String getToken(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" until a token has been accepted.
        return myPrefs.getString(TOKEN, "");
    }

    private static final String MOBILE_DEVICE_TOKEN = "MOBILE_DEVICE_TOKEN";

    /**
     * Separate entry from the FCM token: the FCM setter takes any value, this one refuses null, ""
     * and "null".
     */
    public static boolean setMobileDeviceToken(Context mContext, String token) {
        boolean b = false;
        if (token != null && !token.equals("") && !token.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(MOBILE_DEVICE_TOKEN, token);
            b = editor.commit();
        }

        return b;
    }

    public static String getMobileDeviceToken(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(MOBILE_DEVICE_TOKEN, "");
    }

    /**
     * Entry name on disk is "acc_type".
     */
    private static final String ACCOUNT_TYPE = "acc_type";

    /**
     * Guarded string write returning false on refused input.
     */
    public static boolean setAccountType(Context mContext, String accountType) {
        boolean b = false;
        if (accountType != null && !accountType.equals("") && !accountType.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(ACCOUNT_TYPE, accountType);
            b = editor.commit();
        }

        return b;
    }

    public static String getAccountType(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(ACCOUNT_TYPE, "");
    }

    private static final String USER_EMAIL = "user_email";

    /**
     * Guarded string write; the e-mail is stored as plain text under "user_email".
     */
    public static boolean setUserEmail(Context mContext, String userEmail) {
        boolean b = false;
        if (userEmail != null && !userEmail.equals("") && !userEmail.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(USER_EMAIL, userEmail);
            b = editor.commit();
        }

        return b;
    }

    public static String getUserEmail(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(USER_EMAIL, "");
    }

    /**
     * Holds the same string as DEVICE_ID further down, so setDeviceID/getDeviceID and
     * setDeviceRegID/getDeviceRegID read and write one shared entry.
     */
    private static final String DEVICE_GCM_ID = "deviceid";

    /**
     * Writing here also changes what getDeviceRegID returns, because both use the entry
     * "deviceid".
     */
    public static boolean setDeviceID(Context mActivity, String strUserID) {

        boolean b = false;
        if (strUserID != null && !strUserID.equals("") && !strUserID.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(DEVICE_GCM_ID, strUserID);
            b = editor.commit();
        }

        return b;
    }

    public static String getDeviceID(Context mActivity) {

        SharedPreferences myPrefs;
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(DEVICE_GCM_ID, "");
    }

    private static final String SOFTWARE_VERSION = "SOFTWARE_VERSION";

    /**
     * The parameter name does not match the key; whatever string is passed is stored as the
     * software version, subject to the usual null/""/"null" guard.
     */
    public static boolean setSoftwareVersion(Context mActivity, String strUserID) {

        boolean b = false;
        if (strUserID != null && !strUserID.equals("") && !strUserID.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(SOFTWARE_VERSION, strUserID);
            b = editor.commit();
        }

        return b;
    }

    public static String getSoftwareVersion(Context mActivity) {

        SharedPreferences myPrefs;
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "--" when no version has been stored.
        return myPrefs.getString(SOFTWARE_VERSION, "--");
    }

    private static final String PROMO_CODE = "promo_code";

    /**
     * Guarded string write of the promo code.
     */
    public static boolean setPromoCode(Context mActivity, String promo_code) {

        boolean b = false;
        if (promo_code != null && !promo_code.equals("") && !promo_code.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(PROMO_CODE, promo_code);
            b = editor.commit();
        }

        return b;
    }

    public static String getPromoCode(Context mActivity) {

        SharedPreferences myPrefs;
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns six dashes when no code has been stored.
        return myPrefs.getString(PROMO_CODE, "------");
    }

    /**
     * A second preferences file name, not an entry key; only the FB token pair uses it.
     */
    private static final String DONT_DELETE_KEY = "DONT_DELETE_KEY";
    private static final String FB_TOKEN = "FB_TOKEN";

    /**
     * Guarded like the other setters, but it writes to the DONT_DELETE_KEY file, so edits or
     * clears made on the KEY file never touch this value.
     */
    public static boolean setFbToken(Context mActivity, String strUserID) {

        boolean b = false;
        if (strUserID != null && !strUserID.equals("") && !strUserID.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            // Opening a different file name here is what keeps the FB token apart from every other
            // entry in this class.
            myPrefs = mActivity.getSharedPreferences(DONT_DELETE_KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(FB_TOKEN, strUserID);
            b = editor.commit();
        }

        return b;
    }

    public static String getFbToken(Context mActivity) {

        SharedPreferences myPrefs;
        myPrefs = mActivity.getSharedPreferences(DONT_DELETE_KEY, Context.MODE_PRIVATE);
        // Must read from the same DONT_DELETE_KEY file the setter writes, or it would always see
        // "".
        return myPrefs.getString(FB_TOKEN, "");
    }

    /**
     * Same stored name as DEVICE_GCM_ID; the two constants are two handles on one entry.
     */
    private static final String DEVICE_ID = "deviceid";

    /**
     * Overwrites the value setDeviceID stored, and the other way round, since both write
     * "deviceid".
     */
    public static boolean setDeviceRegID(Context mActivity, String strUserID) {

        boolean b = false;
        if (strUserID != null && !strUserID.equals("") && !strUserID.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(DEVICE_ID, strUserID);
            b = editor.commit();
        }

        return b;
    }

    /**
     * Returns whichever of setDeviceID or setDeviceRegID committed last, or "" if neither has.
     */
    public static String getDeviceRegID(Context mActivity) {

        SharedPreferences myPrefs;
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(DEVICE_ID, "");
    }

    private static final String ANDROID_UNIQUE_DEVICE_ID = "androiduniquedeviceid";

    /**
     * Guarded string write of the device id under "androiduniquedeviceid".
     */
    public static boolean setUniqueID(Context mActivity, String strUserID) {

        boolean b = false;
        if (strUserID != null && !strUserID.equals("") && !strUserID.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(ANDROID_UNIQUE_DEVICE_ID, strUserID);
            b = editor.commit();
        }

        return b;
    }

    public static String getUniqueID(Context mActivity) {

        SharedPreferences myPrefs;
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "test" when nothing has been stored, so an empty result never appears from an
        // unset entry.
        return myPrefs.getString(ANDROID_UNIQUE_DEVICE_ID, "test");
    }

    private static final String FACEBOOK_SOCIAL_SYNC = "facebooksocialsync";

    /**
     * Unconditional boolean write; reads default to false.
     */
    public static boolean setFacebookSocialSync(Context mActivity, boolean fbsocialsync) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putBoolean(FACEBOOK_SOCIAL_SYNC, fbsocialsync);
        return editor.commit();
    }

    public static boolean getFacebookSocialSync(Context mActivity) {

        SharedPreferences myPrefs;
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // A missing entry reads as false.
        return myPrefs.getBoolean(FACEBOOK_SOCIAL_SYNC, false);
    }

    private static final String CURRENT_LOCATION = "currentlocation";

    /**
     * Guarded string write; a refused value returns false and keeps the earlier location.
     */
    public static boolean setCurrentLocation(Context mContext, String location) {
        boolean b = false;
        if (location != null && !location.equals("") && !location.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(CURRENT_LOCATION, location);
            b = editor.commit();
        }

        return b;
    }

    public static String getCurrentLocation(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(CURRENT_LOCATION, "");
    }

    private static final String APP_OPENED = "APP_OPENED";

    /**
     * Unconditional write of the opened flag.
     */
    public static boolean setAppOpened(Context mContext, boolean opened) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putBoolean(APP_OPENED, opened);
        return editor.commit();
    }

    public static boolean getAppOpened(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Defaults to true, so the flag reads true until false is stored.
        return myPrefs.getBoolean(APP_OPENED, true);
    }

    private static final String CURRENT_VERSION = "CURRENT_VERSION";

    /**
     * Guarded string write of the version text.
     */
    public static boolean setCurrentVersion(Context mContext, String currentversion) {
        boolean b = false;
        if (currentversion != null && !currentversion.equals("") && !currentversion.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(CURRENT_VERSION, currentversion);
            b = editor.commit();
        }

        return b;
    }

    public static String getCurrentVersion(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "1.4.1" when no version has been stored.
        return myPrefs.getString(CURRENT_VERSION, "1.4.1");
    }

    /**
     * The misspelled key name is the stored name; correcting it would orphan saved referrer ids.
     */
    private static final String REFRRER_ID = "REFRRER_ID";

    /**
     * No guard: null removes the entry and "" is stored, both reading back as "".
     */
    public static boolean setReferrerId(Context mContext, String id) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();

        editor.putString(REFRRER_ID, id);
        return editor.commit();
    }

    public static String getReferrerId(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(REFRRER_ID, "");
    }

    /**
     * Constant and entry share the name "DBPath".
     */
    private static final String DBPath = "DBPath";

    public static boolean setDBPath(Context mContext, String dBPath) {

        boolean b = false;
        // Refuses null, "" and "null", so a stored path is always non-empty text.
        if (dBPath != null && !dBPath.equals("") && !dBPath.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(DBPath, dBPath);
            b = editor.commit();
        }

        return b;
    }

    public static String getDBPath(Context mContext) {
        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(DBPath, "");
    }

    private static final String FIRST_TIME_USER_LOGIN = "FIRST_TIME_USER_LOGIN";

    /**
     * Separate flag from getFirstTimeLogin, with its own key and a different default.
     */
    public static boolean setFirstTimeUserLogin(Context mActivity, boolean first) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putBoolean(FIRST_TIME_USER_LOGIN, first);
        return editor.commit();
    }


    public static boolean getFirstTimeUserLogin(Context mActivity) {

        SharedPreferences myPrefs;
        myPrefs = mActivity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Defaults to false, the opposite of getFirstTimeLogin's default of true.
        return myPrefs.getBoolean(FIRST_TIME_USER_LOGIN, false);
    }

    private static final String THINGS_SSID = "THINGS_SSID";

    /**
     * The SSID setters in this block store the value without checks; null removes the entry.
     */
    public static boolean setThingsSsid(Context mContext, String ssid) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();

        editor.putString(THINGS_SSID, ssid);
        return editor.commit();
    }

    public static String getThingsSsid(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "" for an unset or removed SSID.
        return myPrefs.getString(THINGS_SSID, "");
    }

    private static final String GUEST_SSID = "GUEST_SSID";

    /**
     * Unchecked write of the guest SSID.
     */
    public static boolean setGuestSsid(Context mContext, String ssid) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();

        editor.putString(GUEST_SSID, ssid);
        return editor.commit();
    }

    public static String getGuestSsid(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(GUEST_SSID, "");
    }

    private static final String PRIMARY_SSID = "PRIMARY_SSID";

    /**
     * Unchecked write of the primary SSID.
     */
    public static boolean setPrimarySsid(Context mContext, String ssid) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();

        editor.putString(PRIMARY_SSID, ssid);
        return editor.commit();
    }

    public static String getPrimarySsid(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(PRIMARY_SSID, "");
    }

    private static final String PRIMARY_5GHz_SSID = "PRIMARY_5GHz_SSID";

    /**
     * Unchecked write under the 5 GHz key, independent of the primary SSID entry.
     */
    public static boolean setPrimary5GHzSsid(Context mContext, String ssid) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();

        editor.putString(PRIMARY_5GHz_SSID, ssid);
        return editor.commit();
    }

    public static String getPrimary5GHzSsid(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(PRIMARY_5GHz_SSID, "");
    }

    private static final String LAST_UNPAIR_TIME = "LAST_UNPAIR_TIME";

    /**
     * Stores the time text unchecked; null removes it, and the getter then returns "0".
     */
    public static boolean setLasUnpairTime(Context mContext, String time) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();

        editor.putString(LAST_UNPAIR_TIME, time);
        return editor.commit();
    }

    public static String getLasUnpairTime(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns "0" when unset so a numeric parse yields 0.
        return myPrefs.getString(LAST_UNPAIR_TIME, "0");
    }

    private static final String GATEWAY_IP = "gateway_ip";

    /**
     * Unchecked; both null (removes the entry) and "" lead getGatewayIp back to the built-in
     * address.
     */
    public static boolean setGatewayIp(Context mContext, String ip) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putString(GATEWAY_IP, ip);
        return editor.commit();
    }

    public static String getGatewayIp(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // The default covers a missing entry; the following check covers an entry that exists but
        // is empty.
        String gateway_ip = myPrefs.getString(GATEWAY_IP, "192.168.1.1");
        // For example after setGatewayIp(ctx, "") the stored value has length 0 and is replaced
        // here, so callers never receive an empty address.
        if (gateway_ip.length() == 0) {
            gateway_ip = "192.168.1.1";
        }

        return gateway_ip;

    }

    /**
     * The stored name is "TOTAL_PAUSE", the same as TOTAL_PAUSE below, so setAge and setTotalPause
     * overwrite each other.
     */
    private static final String SET_AGE = "TOTAL_PAUSE";

    /**
     * Writes the shared "TOTAL_PAUSE" entry; a later setTotalPause call replaces this value.
     */
    public static boolean setAge(Context mContext, String age) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();

        editor.putString(SET_AGE, age);
        return editor.commit();
    }

    public static String getAge(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Returns whatever setAge or setTotalPause last committed, or "" if neither has.
        return myPrefs.getString(SET_AGE, "");
    }

    private static final String TOTAL_PAUSE = "TOTAL_PAUSE";

    /**
     * Shares its entry with setAge; both store strings, so reads never hit a type mismatch.
     */
    public static boolean setTotalPause(Context mContext, String totalPause) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();

        editor.putString(TOTAL_PAUSE, totalPause);
        return editor.commit();
    }

    public static String getTotalPause(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(TOTAL_PAUSE, "");
    }

    private static final String DASHBOARD_API = "dashboard_api";

    public static boolean setDashBoardApi(Context mContext, boolean isDone) {
        // Starts as true, so if opening the file or editing throws before commit, the method still
        // returns true; only a commit that completes with false returns false.
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putBoolean(DASHBOARD_API, isDone);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    public static boolean getDashBoardApi(Context mContext) {

        // Starts at true so a read that throws gives the same answer as a missing entry.
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            // Missing entry reads as true; a value stored under this key as another type would
            // throw ClassCastException, which the catch turns into true.
            b = myPrefs.getBoolean(DASHBOARD_API, true);
        } catch (Exception e) {

        }

        return b;
    }

    private static final String DASHBOARD_INFOPANEL_API = "get_dashboard_infopanel_api";

    /**
     * Same pattern as setDashBoardApi: true unless commit itself reports failure.
     */
    public static boolean setDashBoardInfoApi(Context mContext, boolean isDone) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putBoolean(DASHBOARD_INFOPANEL_API, isDone);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * Defaults to true both when unset and when reading throws.
     */
    public static boolean getDashBoardInfoApi(Context mContext) {

        boolean b = true;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getBoolean(DASHBOARD_INFOPANEL_API, true);
        } catch (Exception e) {

        }

        return b;
    }

    private static final String DASHBOARD_UPDATE_API = "dashboard_update_api";

    //dashboard_update_api
    public static boolean setDashBoardUpdateApi(Context mContext, boolean isDone) {
        // Returns the commit result, or true if an exception stops the method before commit
        // finishes.
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putBoolean(DASHBOARD_UPDATE_API, isDone);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * True when unset or when the read throws; false only after false was stored.
     */
    public static boolean getDashBoardUpdateApi(Context mContext) {

        boolean b = true;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getBoolean(DASHBOARD_UPDATE_API, true);
        } catch (Exception e) {

        }

        return b;
    }


    private static final String USER_RESTORE_DATA_API = "restore_user_data_api";

    /**
     * Stores the restore flag with the same swallow-and-return-true handling as the other flag
     * setters.
     */
    public static boolean setRestoreUSerDataApi(Context mContext, boolean isDone) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putBoolean(USER_RESTORE_DATA_API, isDone);
            b = editor.commit();
        } catch (Exception e) {

        }
        return b;
    }

    /**
     * Reads true until setRestoreUSerDataApi(ctx, false) has committed.
     */
    public static boolean getRestoreUSerDataApi(Context mContext) {

        boolean b = true;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getBoolean(USER_RESTORE_DATA_API, true);
        } catch (Exception e) {

        }

        return b;
    }

    private static final String NETWORK_DATA_API = "network_data_api";

    /**
     * Flag setter with the same true-on-exception result.
     */
    public static boolean setNetworkDataApi(Context mContext, boolean isDone) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putBoolean(NETWORK_DATA_API, isDone);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * Defaults to true on a missing entry or a thrown exception.
     */
    public static boolean getNetworkDataApi(Context mContext) {

        boolean b = true;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getBoolean(NETWORK_DATA_API, true);
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * The stored key uses hyphens, unlike most keys here; it must match exactly.
     */
    private static final String SERVICE_QUALITY_SETTINGS_API = "service-quality-settings";

    public static boolean setServiceQualitySettingsApi(Context mContext, boolean isDone) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putBoolean(SERVICE_QUALITY_SETTINGS_API, isDone);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * True unless false was stored and read back without error.
     */
    public static boolean getServiceQualitySettingsApi(Context mContext) {

        boolean b = true;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getBoolean(SERVICE_QUALITY_SETTINGS_API, true);
        } catch (Exception e) {

        }

        return b;
    }

    private static final String BROWSER_HISTORY_REQUEST_API = "browser-history-request-api";

    /**
     * Flag setter; the key name is "browser-history-request-api".
     */
    public static boolean setBrowsingHistoryRequestApi(Context mContext, boolean isDone) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putBoolean(BROWSER_HISTORY_REQUEST_API, isDone);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * True when unset or when reading throws.
     */
    public static boolean getBrowsingHistoryRequestApi(Context mContext) {

        boolean b = true;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getBoolean(BROWSER_HISTORY_REQUEST_API, true);
        } catch (Exception e) {

        }

        return b;
    }


    private static final String MALWARE = "malware";

    /**
     * Stores the flag under "malware"; true is returned if an exception occurs before commit
     * completes.
     */
    public static boolean setMalwareRequestApi(Context mContext, boolean isDone) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putBoolean(MALWARE, isDone);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * Defaults to true in both the missing and failing cases.
     */
    public static boolean getMalwareRequestApi(Context mContext) {

        boolean b = true;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getBoolean(MALWARE, true);
        } catch (Exception e) {

        }

        return b;
    }

    private static final String GET_DEFAULT_APP_LIST = "get_default_app_list";

    /**
     * String setter with no guard; null removes the entry and an exception before commit still
     * returns true.
     */
    public static boolean setDefaultAppListRequestApi(Context mContext, String appList) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(GET_DEFAULT_APP_LIST, appList);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    public static String getDefaultAppListRequestApi(Context mContext) {

        // Starts as "" so a failed read returns the same value as a missing entry.
        String b = "";
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getString(GET_DEFAULT_APP_LIST, "");
        } catch (Exception e) {

        }

        return b;
    }


    private static final String QR_CODE = "qrcode";

    /**
     * Stores the QR text without checks; an exception before commit finishes returns true.
     */
    public static boolean setQrCode(Context mContext, String qrCode) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(QR_CODE, qrCode);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    public static String getQrCode(Context mContext) {

        // Returns "" when unset or if reading throws.
        String b = "";
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getString(QR_CODE, "");
        } catch (Exception e) {

        }

        return b;
    }

    private static final String MESH_QR_CODE = "mesh_qrcode";

    /**
     * Separate entry from setQrCode under "mesh_qrcode", with the same unchecked write.
     */
    public static boolean setMeshQrCode(Context mContext, String meshQrCode) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(MESH_QR_CODE, meshQrCode);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * "" for a missing entry or a failed read.
     */
    public static String getMeshQrCode(Context mContext) {

        String b = "";
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getString(MESH_QR_CODE, "");
        } catch (Exception e) {

        }

        return b;
    }

    private static final String SET_ADMIN_API = "set-admin-api";

    /**
     * Flag setter under "set-admin-api" with the true-on-exception result.
     */
    public static boolean setAdminApi(Context mContext, boolean isDone) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putBoolean(SET_ADMIN_API, isDone);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * Defaults to true when unset or on failure.
     */
    public static boolean getAdminApi(Context mContext) {

        boolean b = true;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getBoolean(SET_ADMIN_API, true);
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * Lower-case constant naming does not change behaviour; the stored key is
     * "get-all-devices-list".
     */
    private static final String get_all_devices_list = "get-all-devices-list";

    /**
     * Flag setter with the same swallow-and-return-true handling.
     */
    public static boolean setDevicesListDbInsertTask(Context mContext, boolean isDone) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putBoolean(get_all_devices_list, isDone);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * Reads true until false has been stored.
     */
    public static boolean getDevicesListDbInsertTask(Context mContext) {

        boolean b = true;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getBoolean(get_all_devices_list, true);
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * The password is kept only as passwordHash gives it. An earlier version kept the password
     * itself under "password", which the next save removes.
     */
    private static final String USER_PASSWORD = "password_hash";

    /**
     * Returns false for null, "" or "null"; otherwise it stores only the passwordHash output,
     * never the text passed in.
     */
    public static boolean setUserPassword(Context mContext, String userPassword) {
        boolean b = false;
        if (userPassword != null && !userPassword.equals("") && !userPassword.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            // With no stored hash passed in, passwordHash draws a new random salt, so saving the
            // same password twice stores two different strings; if hashing throws, "" is what gets
            // stored.
            editor.putString(USER_PASSWORD, passwordHash(userPassword, ""));
            // Queued on the same editor as the put, so the new hash and the removal land together
            // in the one commit.
            editor.remove("password");
            b = editor.commit();
        }
        return b;
    }

    /**
     * Returns the "salt:hash" text or "", not a password; to check a candidate, compare
     * passwordHash(candidate, stored) with stored.
     */
    public static String getUserPassword(Context mContext) {
        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return myPrefs.getString(USER_PASSWORD, "");
    }

    /**
     * "salt:hash" (Base64): PBKDF2 of the password with the salt of kept, a hash that this method
     * gave before, or with a new random salt when kept is "". The same password and kept give kept.
     */
    public static String passwordHash(String password, String kept) {
        try {
            // A 16-byte salt; it is kept only when no earlier salt is taken from kept.
            byte[] salt = new byte[16];
            // A null kept throws NullPointerException here, which the catch turns into "".
            if (kept.contains(":")) {
                // The salt is the Base64 text before the first colon; bad Base64 throws
                // IllegalArgumentException, and an empty salt makes PBEKeySpec throw, both giving
                // "".
                salt = Base64.decode(kept.substring(0, kept.indexOf(':')), Base64.NO_WRAP);
            } else {
                // The random salt is used only for a new hash; verifying always takes the salt
                // from kept so the same password reproduces kept exactly.
                new SecureRandom().nextBytes(salt);
            }
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key length gives 32 bytes; a
            // null password fails at toCharArray and returns "".
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // 16 salt bytes give 24 Base64 characters and 32 hash bytes give 44, so a result is 24
            // + 1 + 44 = 69 characters with NO_WRAP adding no line breaks.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure returns "", which setUserPassword stores as is and which matches no real
            // "salt:hash" value.
            return "";
        }
    }

    private static final String custom_error_code = "custom_error_code";

    /**
     * Like setMobileCode this guard has no empty check, so "" is stored to clear a previous code;
     * null and "null" return false.
     */
    public static boolean setcustom_error_code(Context mContext, String errorCode) {
        boolean b = false;
        if (errorCode != null && !errorCode.equals("null")) {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(custom_error_code, errorCode);
            b = editor.commit();
        }
        return b;
    }

    /**
     * Returns "" when unset or if reading throws.
     */
    public static String getcustom_error_code(Context mContext) {

        String b = "";
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            b = myPrefs.getString(custom_error_code, "");
        } catch (Exception e) {

        }

        return b;
    }

    private static final String DELAYED_PAUSE_DASHBOARD = "delayed_pause_dashboard";

    /**
     * Stores a long; the same true-on-exception result as the flag setters.
     */
    public static boolean setDelayedPauseDashBoard(Context mContext, long delayedPause) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putLong(DELAYED_PAUSE_DASHBOARD, delayedPause);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * The long is autoboxed, so the returned Long is never null.
     */
    public static Long getDelayedPauseDashBoard(Context mContext) {

        long b = 0;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            // 0 when unset; a value stored under this key as another type throws
            // ClassCastException and the method returns 0.
            b = myPrefs.getLong(DELAYED_PAUSE_DASHBOARD, 0);
        } catch (Exception e) {

        }

        return b;
    }

    private static final String DELAYED_PAUSE_USERS = "delayed_pause_users";

    /**
     * Stores the text as is, with no check that it is valid JSON.
     */
    public static boolean setDelayedPauseUserLevel(Context mContext, String delayedPauseUsers) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(DELAYED_PAUSE_USERS, delayedPauseUsers);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    public static String getDelayedPauseUserLevel(Context mContext) {

        String b = "";
        try {
            // An empty JSONArray prints as "[]", which becomes the default for a missing entry.
            b = new JSONArray().toString();
        } catch (Exception e) {

        }
        // c starts as "", so a failed read returns "" while a missing entry returns "[]".
        String c = "";
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            // For example with nothing stored, c becomes "[]", which parses as an empty JSON
            // array.
            c = myPrefs.getString(DELAYED_PAUSE_USERS, b);
        } catch (Exception e) {

        }

        return c;
    }


    private static final String DELAYED_PAUSE_DEVICES = "delayed_pause_devices";

    /**
     * Same unchecked string write as the user-level setter, under "delayed_pause_devices".
     */
    public static boolean setDelayedPauseDeviceLevel(Context mContext, String delayedPauseDevices) {
        boolean b = true;
        try {
            SharedPreferences myPrefs;
            SharedPreferences.Editor editor;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            editor.putString(DELAYED_PAUSE_DEVICES, delayedPauseDevices);
            b = editor.commit();
        } catch (Exception e) {

        }

        return b;
    }

    /**
     * Returns "[]" when unset and "" if reading throws, matching getDelayedPauseUserLevel.
     */
    public static String getDelayedPauseDeviceLevel(Context mContext) {

        String b = "";
        try {
            b = new JSONArray().toString();
        } catch (Exception e) {

        }
        String c = "";
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

            c = myPrefs.getString(DELAYED_PAUSE_DEVICES, b);
        } catch (Exception e) {

        }

        return c;
    }


    /**
     * Stored name is "pause-request-in-progress".
     */
    private static final String pause_request_in_progress = "pause-request-in-progress";

    /**
     * Unconditional flag write with no try/catch, so a failure throws to the caller.
     */
    public static boolean setPauseRequestInProgress(Context mContext, boolean inProgress) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putBoolean(pause_request_in_progress, inProgress);
        return editor.commit();
    }

    public static boolean getPauseRequestInProgress(Context mContext) {

        SharedPreferences myPrefs;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // Defaults to false, so no request counts as in progress until true is stored.
        return myPrefs.getBoolean(pause_request_in_progress, false);
    }


    private static final String UPDATE_NOW_TIME = "UPDATE_NOW_TIME";

    /**
     * Stores an int with putInt, the only int entry in this class.
     */
    public static boolean setUpdateNowTime(Context mContext, int time) {
        SharedPreferences myPrefs;
        SharedPreferences.Editor editor;
        myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        editor.putInt(UPDATE_NOW_TIME, time);
        return editor.commit();
    }

    /**
     * Starts at 0 so both a missing entry and a failed read give 0.
     */
    public static int getUpdateNowTime(Context mContext) {

        int time = 0;
        try {
            SharedPreferences myPrefs;
            myPrefs = mContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            // getInt throws ClassCastException if this key holds another type, which the catch
            // below handles.
            time = myPrefs.getInt(UPDATE_NOW_TIME, 0);
        } catch (Exception e) {
            // Only the exception message is passed to Utilities.logI before 0 is returned.
            Utilities.logI("Firbase Payload errir : " + e.getLocalizedMessage());
        }
        return time;

    }

}
