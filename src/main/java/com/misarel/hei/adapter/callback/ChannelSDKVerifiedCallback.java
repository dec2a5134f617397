package com.misarel.hei.adapter.callback;

/**
 * 渠道实名信息回调
 */
public interface ChannelSDKVerifiedCallback {

    void onResult(boolean isVerified, int isAdult, int age);
}
