// Stand-in for Firebase's FirebaseMessagingService (firebase-messaging needs Google's servers and Play services): the app's push service, and deliver() to hand it a message as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

public abstract class FirebaseMessagingService extends Service {

    /** The action under which the app declares its messaging service in the manifest. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Called with each message delivered to this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers a message to the app's messaging service, as the push service does: finds the
     * service the manifest declares for MESSAGING_EVENT, creates it on the app's context and calls
     * onMessageReceived on the main thread (at once when called there, else posted to it).
     */
    public static void deliver(Context context, final RemoteMessage message) {
        final Context appContext = context.getApplicationContext();
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(appContext.getPackageName());
        List<ResolveInfo> services = appContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            throw new IllegalStateException("No service is declared for " + ACTION_MESSAGING_EVENT);
        }
        final String className = services.get(0).serviceInfo.name;
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                FirebaseMessagingService service;
                try {
                    service = (FirebaseMessagingService) Class.forName(className, true, appContext.getClassLoader()).newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot create " + className, e);
                }
                service.attachBaseContext(appContext);
                service.onCreate();
                try {
                    service.onMessageReceived(message);
                } finally {
                    service.onDestroy();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }
}
