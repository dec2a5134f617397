/*
 * Handles a share-result broadcast by its action: the upload-success action logs success and reads
 * the tweet id, and any other action logs failure and reads the retry intent from the extras.
 */
package com.misarel.hei.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.android.utils.HeLog;

/**
 * 【接收分享反馈】用于直接接收广播
 */
public class MyResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            long tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");
            HeLog.i("分享成功");
            //在这里处理分享成功的逻辑
        } else {
            // Any other action, including a null one, lands here, because equals is called on the
            // constant string.
            HeLog.i("分享失败");
            Intent retryIntent = intent.getExtras().getParcelable("EXTRA_RETRY_INTENT");
            //在这里处理分享失败的逻辑
        }
    }
}
