/*
 * Receives Firebase Cloud Messaging events for the app. A message with a data payload queues a
 * one-off MyWorker job, and a message with a notification payload is shown as a system
 * notification that reopens the app. The data map is always passed to
 * PushAdapterGooglePlay.callback once one has been set through handleNotification. A refreshed
 * token is stored in shared preferences and broadcast through
 * PushAdapterGooglePlay.publishPushToken.
 */
package com.misarel.hei.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        HeLog.d(TAG + "From: " + remoteMessage.getFrom());

        // A message can carry both payloads, and in that case both branches run.
        if (remoteMessage.getData().size() > 0) {
            HeLog.d(TAG + "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }

        // Firebase calls onMessageReceived for notification messages only while the app is in the
        // foreground, so this branch builds the visible notification itself.
        if (remoteMessage.getNotification() != null) {
            HeLog.d(TAG + "onMessageReceived getBody: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage);
        }

        if (PushAdapterGooglePlay.callback != null) {
            // The callback gets a copy of the data map, so a message without data yields an empty
            // map rather than nothing.
            PushAdapterGooglePlay.callback.onNotificationMessageArrived(new HashMap<>(remoteMessage.getData()));
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        HeLog.e("当应用实例收到此回调时，应该执行一次与应用服务器的完全同步");
    }

    @Override
    public void onNewToken(String token) {
        HeLog.d(TAG + "  Refreshed token: " + token);
        sendRegistrationToServer(token);
        // The token is saved locally before it is broadcast, so it can be read from preferences
        // even if no receiver is listening.
        PushAdapterGooglePlay.publishPushToken(this, token);
    }

    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob() {
        OneTimeWorkRequest work =
                new OneTimeWorkRequest.Builder(MyWorker.class)
                        .build();
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    /**
     * Logs that a short lived task is done.
     */
    private void handleNow() {
        HeLog.d(TAG + "Short lived task is done.");
    }


    /**
     * Stores the token under the key notification_token, and each refresh overwrites the previous
     * value.
     */
    private void sendRegistrationToServer(String token) {
        // 将此token保存到本地
        HeSharedPreferences.put(this, "notification_token", token);
    }

    /**
     * 创建并显示标准格式的通知，包含给定的FCM消息。
     *
     * @param remoteMessage 包含要在通知中显示的消息数据的FCM消息。
     */
    private void sendNotification(RemoteMessage remoteMessage) {

        String messageBody = remoteMessage.getNotification().getBody();
        String title = remoteMessage.getNotification().getTitle();
        String messageId = remoteMessage.getMessageId();
        Map<String, String> extras = remoteMessage.getData();
        Intent intent = new Intent();
        // An activity class named by gsp_main_class in the assets config takes precedence; when
        // that value is empty or missing, the app's launcher intent is used instead.
        String gspMainClass = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(this, "gsp_main_class");
        if (!TextUtils.isEmpty(gspMainClass)) {
            intent.setClassName(this, gspMainClass);
        } else {
            intent = getPackageManager().getLaunchIntentForPackage(getApplicationInfo().packageName);
        }

        // With both flags, an instance of the target activity already on the back stack is reused:
        // activities above it are cleared, and if it is on top it receives the intent through
        // onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle mBundle = new Bundle();
        mBundle.putString("messageId", messageId);
        mBundle.putString("title", title);
        mBundle.putString("content", messageBody);

        if (extras != null || extras.size() != 0) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                // Data entries are written after messageId, title and content, so a data key with
                // one of those names replaces the value. For example, data {title: "B"} with
                // notification title "A" leaves title "B" in the extras.
                mBundle.putString(entry.getKey(), entry.getValue());
                HeLog.d("MyFirebaseMsgService sendNotification Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
        }

        intent.putExtras(mBundle);

        // A random request code keeps each pending intent distinct, so FLAG_UPDATE_CURRENT does
        // not rewrite the extras of an earlier notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = "53";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = RR.drawable(this, "hesdk_notification_icon");
        // A result of 0 is treated as no such drawable, and the application icon is used instead.
        if (icon == 0) {
            icon = getApplicationInfo().icon;
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        if (extras != null && extras.containsKey("badge_number")) {
            // The badge count comes from the data payload as a decimal string; a value that is not
            // an integer is ignored, and the notification is posted without a badge count.
            try {
                notificationBuilder.setNumber(Integer.parseInt(extras.get("badge_number")));
            } catch (NumberFormatException e) {
                HeLog.e(TAG + " invalid badge_number: " + extras.get("badge_number"));
            }
        }

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "GooglePlay",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not reset settings the user has
            // changed, so this runs for every notification without altering them.
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the one shown before rather than
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
