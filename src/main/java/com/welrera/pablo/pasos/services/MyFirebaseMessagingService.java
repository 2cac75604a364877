/*
 * Receives push messages and turns each one into a notification that opens BoulderDetailActivity
 * for the boulder_id carried in the message data. Each new registration token is saved in private
 * SharedPreferences under a fixed key.
 */
package com.welrera.pablo.pasos.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.boulderlist.BoulderDetailActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d("MyFirebaseMessaging", "Refreshed token");
        SharedPreferences preferences = getSharedPreferences("com.welrera.pablo.pasos", MODE_PRIVATE);
        // apply writes asynchronously, and each new token overwrites the previous one.
        preferences.edit().putString("com.welrera.pablo.pasos.token_fb", refreshedToken).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The logged text is null when the data has no "message" key.
        Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("message"));
        Intent intent = new Intent(this, BoulderDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A message without boulder_id puts a null extra in the intent.
        intent.putExtra("boulder_id", remoteMessage.getData().get("boulder_id"));
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT puts this
        // message's boulder_id in a PendingIntent still pending from an earlier message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A data-only message has no notification part: the app name and the data's "message".
        RemoteMessage.Notification shown = remoteMessage.getNotification();
        // The builder names the "Default" channel, which on Android O and later must exist by the
        // time notify runs; it is created just below.
        Notification notification = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(R.drawable.noticon)
                .setContentTitle(shown != null ? shown.getTitle() : getString(R.string.app_name))
                .setContentText(shown != null ? shown.getBody() : remoteMessage.getData().get("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a duplicate, so repeating it for
        // every message leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Notification id 0 is reused, so each message replaces the previous notification instead
        // of stacking beside it.
        notificationManager.notify(0, notification);
    }
}
