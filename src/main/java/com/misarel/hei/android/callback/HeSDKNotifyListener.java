/*
 * One callback that hands each received push message text to the game.
 */
package com.misarel.hei.android.callback;

/**
 * 推送消息到达，交给游戏
 */
public interface HeSDKNotifyListener {

    void onMessageReceived(String message);
}
