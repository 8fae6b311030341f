// Stand-in for the Zendesk support SDK's ProviderStore (the SDK is not served): the request and upload providers, working on the app's files dir.
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProviderStore {

    /** One worker does all the file work, so requests and uploads never race each other. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final RequestProvider requestProvider;
    private final UploadProvider uploadProvider;

    ProviderStore(Context context) {
        // Filed requests go to files/zendesk/requests/<number>/ (request.json and the attached
        // files); uploads wait in files/zendesk/uploads/<token>/ until a request takes them.
        File root = new File(context.getFilesDir(), "zendesk");
        File uploads = new File(root, "uploads");
        requestProvider = new ZendeskRequestProvider(new File(root, "requests"), uploads);
        uploadProvider = new ZendeskUploadProvider(uploads);
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }

    public UploadProvider uploadProvider() {
        return uploadProvider;
    }

    /** The work of one call: returns its result or throws a Failure. */
    interface Call<T> {
        T run() throws Exception;
    }

    /** A failure with the status and reason the callback gets. */
    static class Failure extends Exception {
        final int status;

        Failure(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    /** Runs the call on the worker and gives its outcome to the callback on the main thread. */
    static <T> void enqueue(final Call<T> call, final ZendeskCallback<T> callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                ErrorResponse error = null;
                try {
                    result = call.run();
                } catch (Failure f) {
                    error = errorResponse(f.status, f.getMessage());
                } catch (Exception e) {
                    error = errorResponse(500, "Internal Server Error: " + e);
                }
                final T finalResult = result;
                final ErrorResponse finalError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (finalError != null) {
                            callback.onError(finalError);
                        } else {
                            callback.onSuccess(finalResult);
                        }
                    }
                });
            }
        });
    }

    private static ErrorResponse errorResponse(int status, String reason) {
        String body = "";
        try {
            body = new JSONObject().put("error", reason).toString();
        } catch (Exception e) {
        }
        return new ErrorResponse(status, reason, body);
    }
}
