/*
 * Every has-check returns false and every action does nothing. exit and openCommunity never invoke
 * their callbacks, so a caller waiting on them waits indefinitely unless a subclass overrides
 * them.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;

/**
 * 渠道界面适配基类：退出、社区、应用更新和评分。默认渠道都不提供，HeSDKUIHelper 改用 SDK 自己的界面或不做处理。
 */
public class UIAdapterBase {

    public boolean hasExit() {
        return false;
    }

    /**
     * 渠道退出界面，status 1 表示确认退出，其余表示留在游戏
     */
    public void exit(Activity activity, ChannelSDKCallback callback) {
    }

    public boolean hasCommunity() {
        return false;
    }

    public void openCommunity(Activity activity, ChannelSDKCallback callback) {
    }

    public boolean hasAppUpdate() {
        return false;
    }

    public void appUpdate(Activity activity) {
    }

    public boolean hasReview() {
        return false;
    }

    public void openReview(Activity activity) {
    }
}
