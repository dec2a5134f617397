/*
 * Default channel push hooks, all with empty bodies. register never invokes its callback, so no
 * token arrives unless a subclass overrides it. Tags, alias and notification handling are likewise
 * ignored.
 */
package com.misarel.hei.adapter.function;

import android.content.Context;

import com.misarel.hei.adapter.callback.ChannelSDKPushCallback;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;

import java.util.Set;

/**
 * 渠道推送适配基类。默认不注册推送、不处理通知，标签和别名也不上报。
 */
public class PushAdapterBase {

    /**
     * 注册推送，获取到 token 后通过 callback 返回
     */
    public void register(Context context, HeSDKResultCallback callback) {
    }

    public void handleNotification(String channelName, String dcPlatform, ChannelSDKPushCallback callback) {
    }

    public void setTags(Context context, Set<String> tags) {
    }

    public void setAlias(Context context, String alias) {
    }
}
