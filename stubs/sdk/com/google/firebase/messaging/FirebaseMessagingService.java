/*
 * Stand-in for Firebase Cloud Messaging's service base class, which no registry serves in a form
 * that runs without Google Play services. The push host delivers messages and new tokens to it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
