package com.misarel.hei.android.callback;

/**
 * verifiedStatus uses the same 0 failed, 1 success, 2 cancel scheme as the other listeners.
 */
public interface HeSdkVerifiedCallBack
{
    /**
     * 实名认证结果
     *
     * @param status 1 首次打开是否为实名认证成人账号
     * @param verifiedStatus 0 失败，1 成功,2 取消
     * @param type 类型 0 实名认证状态  1实名无收费状态
     * @param commoninfo 拓展字段
     * @param userStatus 账号类型
     */
    void onResult(boolean status, int verifiedStatus, int type, String commoninfo, int userStatus);
}
