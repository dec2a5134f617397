/*
 * Connects the SDK's push interface to Firebase Cloud Messaging. register fetches the current FCM
 * token asynchronously, reports it to the given callback and broadcasts it within the app;
 * MyFirebaseMessagingService also uses the static publishPushToken when the token refreshes.
 * handleNotification only stores the callback in a static field, which the messaging service reads
 * for each incoming message. setTags subscribes to a single topic.
 */
package com.misarel.hei.push;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.misarel.hei.adapter.callback.ChannelSDKPushCallback;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.function.PushAdapterBase;
import com.misarel.hei.android.utils.HeLog;

import java.util.Iterator;
import java.util.Set;

/**
 * GooglePlay 推送适配类
 *
 */
public class PushAdapterGooglePlay extends PushAdapterBase {

    private static final String TAG = "[PushGooglePlay] ";

    public static final String TOKEN_TYPE_FCM = "fcm";

    /**
     * 推送token的广播名字，用于app获取推送token
     */
    public static final String ACTION_PUSH_TOKEN = "com.misarel.hei.push.ACTION_PUSH_TOKEN";
    /**
     * 推送token在广播中的参数key
     */
    public static final String EXTRA_TOKEN = "token";
    /**
     * 推送token的类型在广播中的参数key
     */
    public static final String EXTRA_TOKEN_TYPE = "token_type";

    /**
     * Static, so the messaging service can reach them without an adapter instance; each register
     * or handleNotification call replaces the previous value.
     */
    public static HeSDKResultCallback heSDKResultCallback;
    public static ChannelSDKPushCallback callback;

    @Override
    public void register(Context context, HeSDKResultCallback callback) {
        heSDKResultCallback = callback;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure only a log entry is written, and the callback passed to register is
                // never called.
                if (!task.isSuccessful()) {
                    HeLog.i(TAG + "getInstanceId failed, the message : " + task.getException());
                    return;
                }
                String token = task.getResult();
                HeLog.i(TAG + "FCM Token is " + token);
                if (token != null) {
                    // This uses register's own callback parameter rather than the static field;
                    // the two hold the same object unless a later register call has replaced the
                    // field.
                    callback.onResult(ResultCode.Success, token);
                    publishPushToken(context, token);
                }
            }
        });
    }

    public static void publishPushToken(Context context, String token) {
        // Any missing context or null or empty token makes this a no-op, so no broadcast ever
        // carries an empty token.
        if (context == null || token == null || token.isEmpty()) {
            return;
        }
        try {
            Intent intent = new Intent(ACTION_PUSH_TOKEN);
            // setPackage limits delivery to receivers inside this app's package.
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_TOKEN, token);
            intent.putExtra(EXTRA_TOKEN_TYPE, TOKEN_TYPE_FCM);
            context.sendBroadcast(intent);
            HeLog.d(TAG + "push token published via broadcast");
        } catch (Exception e) {
            HeLog.i(TAG + "publishPushToken failed : " + e.getMessage());
        }
    }

    @Override
    public void handleNotification(String payload, String extra, ChannelSDKPushCallback callback) {
        // The payload and extra arguments are ignored; only the callback is kept, and the latest
        // call wins.
        PushAdapterGooglePlay.callback = callback;
    }

    @Override
    public void setTags(Context context, Set<String> tags) {
        // 只订阅第一个tag对应的主题
        Iterator<String> iterator = tags.iterator();
        // Only the first element from the set's iterator is used, so with an unordered set the tag
        // that becomes the topic is not fixed; an empty set subscribes to nothing.
        if (iterator.hasNext()) {
            String topic = iterator.next();
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        HeLog.d(TAG + "subscribe Complete");
                    } else {
                        HeLog.d(TAG + "subscribe failed: ret=" + task.getException().getMessage());
                    }
                }
            });
        }
    }
}
