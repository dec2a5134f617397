/*
 * Supplies default behavior for the account features a channel adapter can offer: login, logout,
 * leaderboards, achievements, cloud saves, user detail and verification lookups, game event
 * reporting, and screen recording. Nearly every method does nothing and returns false, an empty
 * string or nothing at all, so an adapter overrides only what its channel supports. Only logout,
 * isLoginAvailable and the two screen-recording methods do otherwise, answering through a callback
 * or returning true. The class keeps no state, so its methods can be called in any order.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.content.Context;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKScreenRecordCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.UserInfo;

import java.util.List;

import org.json.JSONObject;

public class AccountAdapterBase {

    public boolean login(Activity activity, boolean isSwitching,
                         String defaultLoginType, ChannelSDKLoginCallback callback) {
        return false;
    }

    /**
     * Reports success through the callback with code 1 and a message saying the channel has no
     * logout and success is assumed, yet the method itself returns false. The callback is skipped
     * when null.
     */
    public boolean logout(Activity activity, ChannelSDKCallback callback) {
        if (callback != null) {
            callback.onResult(1, 0, "渠道没有实现登出方法, 默认成功");
        }
        return false;
    }

    /**
     * The only default that returns true, so login counts as available unless a subclass overrides
     * this.
     */
    public boolean isLoginAvailable() {
        return true;
    }

    public boolean openLeaderboards(Activity activity) {
        return false;
    }

    public boolean openAssignLeaderboards(Activity activity, String rankingId) {
        return false;
    }

    public boolean achievementsOpen(Activity activity) {
        return false;
    }

    public boolean updateScore(Activity activity, String rankingId, long score) {
        return false;
    }

    public boolean achievementsUnlock(Activity activity, String achievementId, int percentage) {//执行成就到达, 参数: 成就ID
        return false;
    }

    public boolean achievementsSetSteps(Activity activity, String achievementId, int percentage) {        //设置分步成就进度, 参数：成就ID，步数
        return false;
    }

    public boolean getAchievementSteps(Activity activity, ChannelSDKCallback callback) {//分步成就进度
        return false;
    }

    public boolean saveToCloud(Activity activity, String key, String value) {
        return false;
    }

    public boolean loadToCloud(Activity activity, String key, ChannelSDKCallback callback) {
        return false;
    }

    public boolean useLoginCache() {
        return false;
    }

    public boolean isOverlayVisible(Activity activity) {
        return false;
    }

    /**
     * Empty default that never invokes the callback; it is paired with needGetDetialInfo returning
     * false.
     */
    public void getUserDetialInfo(final Activity activity, UserInfo user, ChannelSDKUserDetialCallback callback) {

    }

    public boolean needGetDetialInfo() {
        return false;
    }

    public boolean getVerifiedInfo(final Activity activity, UserInfo user, ChannelSDKVerifiedCallback callback) {
        return false;
    }

    public String getChannelAppId() {
        return "";
    }

    public void playerGameEvent(Activity activity, String gameEvent, String jsonString) {

    }

    public void playerGameEventList(Activity activity, List<JSONObject> events) {

    }

    /**
     * Deprecated overload that does nothing by default, like playerGameEventList.
     */
    @Deprecated
    public void playerGameEvent(Activity activity, String eventTitle, List<JSONObject> events) {

    }

    @Deprecated
    public void playerGameProgressEvent(Activity activity, String event, List<JSONObject> events) {

    }

    public boolean isLoggin(Context context) {
        return false;
    }

    /**
     * Answers at once with ResultCode.Failed and a message saying this channel does not support
     * screen recording. The callback is called without a null check, so it must not be null.
     */
    public void screenRecording(Activity activity, ChannelSDKScreenRecordCallback callback) {
        callback.onResult(ResultCode.Failed, "该渠道不支持录屏功能", null);
    }

    /**
     * Gives the same failure answer as screenRecording and likewise needs a non-null callback.
     */
    public void stopScreenRecording(Activity activity, ChannelSDKScreenRecordCallback callback) {
        callback.onResult(ResultCode.Failed, "该渠道不支持录屏功能", null);
    }

    public boolean isCaptureSupported(Activity activity) {
        return false;
    }

    public void submitUser(Activity activity, UserInfo user) {

    }

    public void reportAntiAddictExecute() {

    }
}
