/*
 * Routes leaderboard, achievement and game-event calls from the game to the account adapter of the
 * currently configured channel. Every method repeats the same lookup: the channel name from
 * HeSDKBuilder selects a channel adapter from ChannelAdapterFactory, and its account adapter
 * receives the call unchanged. A null account adapter makes the call a silent no-op. No state is
 * kept, so a change of channel name takes effect on the next call.
 */
package com.misarel.hei.android.account;

import android.app.Activity;

import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;

import java.util.List;

import org.json.JSONObject;

public class HeSDKGameAccountHelper {

    /**
     * The constructor is private. The single instance comes from the holder class, which the JVM
     * initialises lazily, and only once, on the first getInstance call.
     */
    private HeSDKGameAccountHelper() {
    }

    public static HeSDKGameAccountHelper getInstance() {
        return HeSDKGameAccountHelperHolder.INSTANCE;
    }

    private static class HeSDKGameAccountHelperHolder {
        private static final HeSDKGameAccountHelper INSTANCE = new HeSDKGameAccountHelper();
    }


    /**
     * 打开指定排行榜
     *
     * @param activity
     */
    public void openAssignLeaderboards(Activity activity, String leaderboardId) {

        // The leaderboard id is passed through as given; nothing validates it at this layer.
        AccountAdapterBase accountAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getChannelName()).getAccountAdapter();

        // A channel without an account adapter ignores the request, and the caller gets no error
        // or callback.
        if (accountAdapterBase != null) {
            accountAdapterBase.openAssignLeaderboards(activity, leaderboardId);
        }

    }


    /**
     * 打开排行榜
     *
     * @param activity
     */
    public void openLeaderboards(Activity activity) {

        AccountAdapterBase accountAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getChannelName()).getAccountAdapter();

        if (accountAdapterBase != null) {
            accountAdapterBase.openLeaderboards(activity);
        }

    }


    /**
     * 分数上传
     *
     * @param activity
     */
    public void updateScore(Activity activity, String leaderboardId, long score) {

        // The score is forwarded unchanged as a long, so range and format rules are left to the
        // channel adapter.
        AccountAdapterBase accountAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getChannelName()).getAccountAdapter();

        if (accountAdapterBase != null) {
            accountAdapterBase.updateScore(activity, leaderboardId, score);
        }

    }

    /**
     * 成就解锁
     *
     * @param activity
     */
    public void achievementsUnlock(Activity activity, String achieveId, int actionId) {

        // achieveId and actionId are passed through unchanged.
        AccountAdapterBase accountAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getChannelName()).getAccountAdapter();

        if (accountAdapterBase != null) {
            accountAdapterBase.achievementsUnlock(activity, achieveId, actionId);
        }

    }

    /**
     * 设置成就进度
     *
     * @param activity
     */
    public void achievementsSetSteps(Activity activity, String achieveId, int actionId) {

        // This takes the same argument types as achievementsUnlock but forwards them to
        // achievementsSetSteps.
        AccountAdapterBase accountAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getChannelName()).getAccountAdapter();

        if (accountAdapterBase != null) {
            accountAdapterBase.achievementsSetSteps(activity, achieveId, actionId);
        }

    }

    /**
     * 打开成就列表
     *
     * @param activity
     */
    public void achievementsOpen(Activity activity) {

        AccountAdapterBase accountAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getChannelName()).getAccountAdapter();

        if (accountAdapterBase != null) {
            accountAdapterBase.achievementsOpen(activity);
        }


    }

    /**
     * 自建事件打点
     *
     * @param activity
     * @param eventName
     * @param eventJson
     */
    public void playerGameEvent(Activity activity, String eventName, String eventJson) {

        // eventJson is forwarded as a raw string and not parsed here, so malformed JSON is not
        // detected at this layer.
        AccountAdapterBase accountAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getChannelName()).getAccountAdapter();

        if (accountAdapterBase != null) {
            accountAdapterBase.playerGameEvent(activity, eventName, eventJson);
        }

    }

    /**
     * 事件集合打点
     *
     * @param activity
     * @param jsonList
     */
    public void playerGameEventList(Activity activity, List<JSONObject> jsonList) {

        // The whole list goes to the adapter in one call rather than event by event.
        AccountAdapterBase accountAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getChannelName()).getAccountAdapter();

        if (accountAdapterBase != null) {
            accountAdapterBase.playerGameEventList(activity, jsonList);
        }
    }

}
