package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.AntiAddictInfo;

/**
 * 渠道登录回调
 */
public interface ChannelSDKLoginCallback {

    void onLogin(String token, String uid, String extra);

    void onSwitch(String token, String uid, String extra);

    /**
     * @param code 1 取消, 其他为失败
     */
    void onFailed(int code, String msg);

    void onLimitNotify(AntiAddictInfo antiAddictInfo);
}
