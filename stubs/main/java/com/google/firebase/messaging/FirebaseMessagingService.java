/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging;
 * the FCM service is not reached here). Like the real one it takes the FCM delivery intent
 * (action com.google.android.c2dm.intent.RECEIVE) and calls onMessageReceived, or
 * onDeletedMessages for message_type "deleted_messages", on a background thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {
            if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                    onDeletedMessages();
                } else {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }
}
