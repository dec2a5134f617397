package com.misarel.hei.adapter.callback;

import java.util.Map;

/**
 * 渠道推送消息回调
 */
public interface ChannelSDKPushCallback {

    void onNotificationMessageClicked(Map<String, String> extras);

    void onNotificationMessageArrived(Map<String, String> extras);
}
