// Stand-in for Firebase Cloud Messaging: com.google.firebase.messaging.FirebaseMessagingService.
// Push messages reach the app's subclass in the same process through FirebaseMessaging.deliver.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Never called here; the library calls it when the token changes.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void attachForDelivery(Context base) {
        attachBaseContext(base);
    }
}
