// Stand-in for the Facebook SDK's FacebookCallback (Facebook login is an outside sign-in service).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
