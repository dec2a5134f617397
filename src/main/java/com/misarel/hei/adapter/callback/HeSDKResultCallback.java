package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.constants.ResultCode;

/**
 * 通用结果回调（分享、推送token等）
 */
public interface HeSDKResultCallback {

    void onResult(ResultCode code, String message);
}
