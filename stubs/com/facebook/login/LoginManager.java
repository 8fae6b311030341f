// Stand-in for the Facebook SDK's LoginManager (Facebook login is an outside sign-in service): signs in one stand-in identity and returns it through the fragment's activity result, as the login screen would.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    /** The request code the login's activity result comes back under. */
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";
    /** The access token of the one stand-in Facebook identity. */
    private static final String STAND_IN_ACCESS_TOKEN = "standin-facebook-access-token";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The callback gets onSuccess when the login's result carries a token, onCancel otherwise.
     * The caller forwards its onActivityResult to callbackManager.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ACCESS_TOKEN)) {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN))));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /**
     * Signs in the stand-in identity (the permissions are granted as asked) and, on the main
     * thread, hands the result to the fragment's onActivityResult.
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final Intent data = new Intent();
        data.putExtra(EXTRA_ACCESS_TOKEN, STAND_IN_ACCESS_TOKEN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }
}
