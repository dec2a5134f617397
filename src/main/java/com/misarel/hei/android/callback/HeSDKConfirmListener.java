/*
 * Callback that receives a confirmation request typed as AuthType or LimitType.
 */
package com.misarel.hei.android.callback;

public interface HeSDKConfirmListener {
    /**
     * 方法调用入口（AuthType 会有两种类型入口）
     *
     * @param authType
     */
    void onConfirmReceived(int authType);

    int AuthType = 0;
    int LimitType = 1;
}
