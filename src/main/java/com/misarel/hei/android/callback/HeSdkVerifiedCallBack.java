package com.misarel.hei.android.callback;

/**
 * The real-name result, as HeSDKCubeHelper reports it.
 */
public interface HeSdkVerifiedCallBack
{
    /**
     * 实名认证结果
     *
     * @param isVerified 是否已实名
     * @param isAdult 1 成年，0 未成年，-1 未知
     * @param age 年龄
     * @param message 拓展字段（popupInfo）
     * @param code 结果码
     */
    void onResult(boolean isVerified, int isAdult, int age, String message, int code);
}
