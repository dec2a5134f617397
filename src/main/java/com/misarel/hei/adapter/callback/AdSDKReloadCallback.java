package com.misarel.hei.adapter.callback;

/**
 * 广告加载回调
 */
public interface AdSDKReloadCallback {

    void onReloadSuccess();

    void onReloadFailed(int errorCode, int adErrorCode, String adErrorMsg);
}
