// Stand-in for Firebase's FirebaseInstanceId (firebase-iid needs Google's servers and Play services): gives this installation's push token, made once and kept.
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The token of this installation: generated on the first call, stored in the app's
     * preferences, and the same on every later call until the app's data is cleared.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = application().getSharedPreferences(PREFS, 0);
        String token = prefs.getString(KEY_TOKEN, "");
        if (token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * getInstance() takes no context, as in the library (which gets one from its init provider),
     * so the running application is asked for it.
     */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("FirebaseInstanceId: no running application", e);
        }
    }
}
