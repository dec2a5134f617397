package com.misarel.hei.adapter.callback;

/**
 * 广告展示回调
 */
public interface AdSDKCallback {

    /**
     * 广告展示过程中的事件
     *
     * @param event   2 打开, 4 点击, 5 关闭, 6 奖励(仅视频), 7 收益(message 为收益数据)
     * @param message 事件信息
     */
    void onEvent(int event, String message);

    /**
     * 广告展示失败
     */
    void onAdError(int errorCode, String errorMsg);
}
