/*
 * Default share behaviour: both methods report ResultCode.Failed straight away on the calling
 * thread, ignoring every other argument, until a channel subclass overrides them.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.ShareInfo;

import java.util.Map;

/**
 * 渠道分享适配基类。默认不支持分享和跳转小程序，以 Failed 回调。
 */
public class ShareAdapterBase {

    public void shareTo(Activity activity, ShareInfo shareInfo, HeSDKResultCallback callback) {
        callback.onResult(ResultCode.Failed, "该渠道不支持分享");
    }

    public void launchMiniProgram(Activity activity, String orgId, String path, int type, Map<String, String> extData, HeSDKResultCallback callback) {
        callback.onResult(ResultCode.Failed, "该渠道不支持跳转小程序");
    }
}
