/*
 * showNotification has to come first: it creates the channel and the builder, and updateProgress
 * and updateProgressFailed do nothing while the builder is null. Every post goes through notifyNow
 * with one fixed id, so each update replaces the shown notification. deleteNotification cancels it
 * and resets the state, so a later showNotification starts over.
 */
package com.misarel.hei.android.update;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;

/**
 * APK 更新下载进度通知。One ongoing notification with a progress bar; the small icon is the
 * drawable "hesdk_notification_icon" if present, else the app icon. Posting needs the notification
 * permission on Android 13 and later; without it the calls are silently dropped.
 */
public class NotificationUtil {

    private static final String TAG = "[NotificationUtil] ";
    private static final String CHANNEL_ID = "he_apk_update";
    private static final int NOTIFICATION_ID = 0x4845;

    private final Context context;
    private final NotificationManagerCompat manager;
    private NotificationCompat.Builder builder;
    /**
     * Starts at -1 so the first updateProgress, even with 0, still posts.
     */
    private int lastProgress = -1;

    public NotificationUtil(Activity activity) {
        this.context = activity.getApplicationContext();
        this.manager = NotificationManagerCompat.from(context);
    }

    public void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8. Creating a channel whose id already exists makes
            // no second channel, so calling showNotification again is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Update",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
        int smallIcon = RR.drawable(context, "hesdk_notification_icon");
        // A zero id is taken to mean the drawable is missing, and the app's own icon is used
        // instead.
        if (smallIcon == 0) {
            smallIcon = context.getApplicationInfo().icon;
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(SysUtils.getAppName(context))
                .setContentText("Downloading 0%")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, 0, false);
        notifyNow();
    }

    /**
     * @param progress 0-100
     */
    public void updateProgress(int progress) {
        // The same value twice in a row posts once; for example, 42 followed by 42 gives one
        // update.
        if (builder == null || progress == lastProgress) {
            return;
        }
        lastProgress = progress;
        // At 100 or more the bar is removed (a max of 0) and the notification can be swiped away
        // or cleared by a tap.
        if (progress >= 100) {
            builder.setContentText("Download complete")
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setAutoCancel(true);
        } else {
            builder.setContentText("Downloading " + progress + "%")
                    .setProgress(100, progress, false);
        }
        notifyNow();
    }

    public void updateProgressFailed() {
        if (builder == null) {
            return;
        }
        // Same end state as a finished download, but with the failure text.
        builder.setContentText("Download failed")
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        notifyNow();
    }

    public void deleteNotification() {
        manager.cancel(NOTIFICATION_ID);
        // With the builder cleared, later updates do nothing until showNotification runs again.
        // The reset of lastProgress lets the same value post again.
        builder = null;
        lastProgress = -1;
    }

    private void notifyNow() {
        try {
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            HeLog.e(TAG, "no notification permission", e);
        }
    }
}
