// Plain stand-in for the Firebase Cloud Messaging service base class, for running the app under Robolectric.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Nothing delivers here by itself: a test calls onNewToken or onMessageReceived on the service. */
public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
