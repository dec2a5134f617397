/*
 * Declares the full set of result callbacks; as an interface, each implementer must supply every
 * method. Most results pass an int state first, followed by strings for the message and payload.
 */
package com.misarel.hei.common;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.constants.HeLoginChannel;

/**
 * SdkClient 交给游戏的全部结果；SdkUnityClient 把每个回调转成一条发给 Unity 的 JSON 消息。
 */
public interface SdkCallback {

    void onAuthResult(int state, String message);

    /**
     * Carries both a state and a separate errorCode, plus the orderId and a paymentExtend string.
     */
    void onPayResult(int state, int errorCode, String orderId, String message, String paymentExtend);

    /**
     * onLogin, onSwitchAccount, onBindAccount and onSwitchSDKAccount share the same (state,
     * message, channelUid, authInfo) parameters, so one handler body can serve all four.
     */
    void onLogin(int state, String message, String channelUid, String authInfo);

    void onSwitchAccount(int state, String message, String channelUid, String authInfo);

    void onBindAccount(int state, String message, String channelUid, String authInfo);

    /**
     * Starts with a capital O, as OnABBatchTestResult does, and overrides must use this exact
     * name. Like onGetVerifyCode, it reports a coolDown and a code length.
     */
    void OnFetchMobileCode(int state, String message, int coolDown, int length);

    void onLimitNotify(String info);

    void onLogout(int state);

    void onExit(int state, boolean isExit);

    void onRequestPermissionResult(int state, String permissions);

    void onShareResult(int state, String message);

    void onNotificationResult(String message);

    /**
     * Byte counts are ints, so progress is limited to the int range.
     */
    void onDownloadResult(int state, int soFarBytes, int totalBytes);

    void onDownloadFinish(int errorCode);

    void onIpInfoResult(int state, String response);

    void onNfcInfoResult(int state, String response);

    void onGpsInfoResult(int state, String response);

    void onOpenWebResult(int state, String message);

    void onNetWorkResult(int state, String type);

    void onDialogClickResult(int dialogType, int clickType);

    void onHeadsetResult(int state, String model);

    void onABTestResult(int state, String response, String requestId);

    void onAuditResult(int state, String riskLevel, String message, String requestId);

    /**
     * onVerifiedResult takes the same four values; onQueryRealName adds a message before the code.
     */
    void onRealNameVerification(boolean indulge, int childPrevention, int age, int code);

    void onVerifiedResult(boolean indulge, int childPrevention, int age, int code);

    void onQueryMissOrder(int state, String message);

    void onQueryPurchaseHistory(int state, String message);

    void onQueryAllProducts(int state, String message);

    void onQueryRealName(boolean indulge, int childPrevention, int age, String message, int code);

    void onSwitchSDKAccount(int state, String message, String channelUid, String authInfo);

    void onGetVerifyCode(HeLoginChannel heLoginChannel, String source, int state, String message, int coolDown, int length);

    /**
     * Unlike the login-style callbacks, this one hands back a UserInfo object rather than an
     * authInfo string.
     */
    void onVerifyCode(HeLoginChannel heLoginChannel, String source, int state, UserInfo authInfo, String message);

    void onScreenRecordingResult(int state, String message, String extra);

    void OnABBatchTestResult(int state, String response, String requestId);
}
