// Stand-in for Firebase Cloud Messaging: com.google.firebase.messaging.FirebaseMessaging.
// Google's servers can't be had; the app calls nothing here. deliver(...) is the push hook: it finds
// the app's service for action com.google.firebase.MESSAGING_EVENT in the manifest, creates it, and
// calls its onMessageReceived on the main looper, in the same process.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

public final class FirebaseMessaging {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private FirebaseMessaging() {
    }

    /** Stand-in only: a data message. Callable from any thread. */
    public static void deliver(Context context, Map<String, String> data) {
        deliver(context, data, null);
    }

    /**
     * Stand-in only: a data message with a notification body (null for none). Callable from any
     * thread; the service is created and called on the main looper.
     */
    public static void deliver(Context context, Map<String, String> data, String notificationBody) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final RemoteMessage message = new RemoteMessage(data,
                notificationBody != null ? new RemoteMessage.Notification(notificationBody) : null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A new service object is built for every message and never destroyed, unlike the
                // system-managed service of the library.
                FirebaseMessagingService service = createService(app);
                service.onCreate();
                service.onMessageReceived(message);
            }
        });
    }

    private static FirebaseMessagingService createService(Context app) {
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(app.getPackageName());
        // Only the first matching service is used, and with none the exception is thrown inside
        // the runnable posted to the main looper.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("No service for " + MESSAGING_EVENT + " in the manifest");
        }
        try {
            FirebaseMessagingService service = (FirebaseMessagingService)
                    Class.forName(found.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
            service.attachForDelivery(app);
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
