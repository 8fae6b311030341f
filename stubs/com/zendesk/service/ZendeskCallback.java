// Stand-in for the Zendesk support SDK's ZendeskCallback (the SDK is not served): the outcome of a call, on the main thread.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse errorResponse);
}
