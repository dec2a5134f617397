/*
 * Shares text and an image through the Twitter tweet composer and reports back through a callback
 * kept in a static field. shareTo stores the callback, turns the image path into a content URI
 * from the app's file provider and starts the composer for a result. The host must then pass the
 * activity result to onActivityResult, which answers the stored callback.
 */
package com.misarel.hei.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.ShareInfo;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;

public class ShareAdapterTwitter extends ShareAdapterBase {

    private static final String TAG = "[ShareAdapterTwitter] ";
    private ShareInfo info;
    /**
     * Static so the result handler can reach the callback of the latest shareTo call; each new
     * share overwrites it.
     */
    public static HeSDKResultCallback callback;
    private static final int IMAGE_PICKER_CODE = 141;

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        HeLog.d(TAG + " onActivityShareResult  requestCode = " + requestCode + "   resultCode = " + resultCode);
        // Results carrying any other request code belong to other flows and are ignored.
        if (requestCode != IMAGE_PICKER_CODE) {
            return;
        }
        // Any result code, including a cancel, is reported as Success once the request code
        // matches.
        if (callback != null) {
            callback.onResult(ResultCode.Success, "");
        }
    }

    @Override
    public void shareTo(Activity activity, ShareInfo shareInfo, HeSDKResultCallback callback) {
        ShareAdapterTwitter.callback = callback;
        this.info = shareInfo;
        String path = shareInfo.getImgPath();
        shareInfo.getShareTitle();
        String shareContent = shareInfo.getShareText();
        shareInfo.getTargetUrl();

        HeLog.d(TAG + "imgPath " + path);
        // The authority is the package name plus ".fileprovider", so it must match this app's
        // declared provider; a null URI ends the share as Failed before anything launches.
        Uri imageUri = HeTwitterFileProvider.getUriForFile(activity, SysUtils.getPackageName(activity) + ".fileprovider",
                new File(path));
        if (imageUri == null) {
            callback.onResult(ResultCode.Failed, "imageUri must not be null");
            return;
        }
        try {
            Intent intent = new TweetComposer.Builder(activity)
                    .text(shareContent)
                    .image(imageUri)
                    .createIntent();
            activity.startActivityForResult(intent, IMAGE_PICKER_CODE);
        } catch (Exception e) {
            HeLog.e("he-games", "share failed", e);
            callback.onResult(ResultCode.Failed, "exception happyen:" + e.getMessage());
        }
    }
}
