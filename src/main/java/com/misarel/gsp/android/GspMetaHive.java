/*
 * Keeps the current player's identity and game location for the data platform: user id, zone,
 * server, role, level, login flag and DC app id. The user id is held in memory and also written to
 * shared preferences. Until it is set in memory, getGameUserId falls back to the stored value.
 * Setting a user id reloads that user's saved level. getInstance reaches the hive through
 * BasicEnvironment, so that environment must be created first.
 */
package com.misarel.gsp.android;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.utils.HeSharedPreferences;

public class GspMetaHive {

    public interface UserInfoCallback {
        // 提供用户等级信息
        String onUserLeverl();
    }

    private Context context = null;
    private String gameUserId;
    private String gameZoneId; // 游戏区
    private String gameServerId; // 游戏服
    private String gameRoleId; // 游戏角色
    /**
     * The level stays "0" until a user is set or a level is given.
     */
    private String gameLevel = "0";
    private UserInfoCallback userInfoCallback;
    private boolean isLogin = false;
    private String dcAppId; // dc平台gameId

    public GspMetaHive(Context context, String dcAppId) {
        this.context = context;
        this.dcAppId = dcAppId;
    }

    public static GspMetaHive getInstance() {
        return BasicEnvironment.getInstance().getMetaHive();
    }

    public String getDcAppId() {
        return dcAppId;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getGameUserId() {
        if (gameUserId != null)
            return gameUserId;
        else
            return HeSharedPreferences.getString(context, "metahive_game_userid");
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
        HeSharedPreferences.put(context, "metahive_game_userid", gameUserId);
        // Reads the key that BasicEnvironment.changeGameUserId writes. For a user with no saved
        // level the result is empty, which becomes "0" below.
        gameLevel = HeSharedPreferences.getString(context, "he_user_level_" + gameUserId);
        if (TextUtils.isEmpty(gameLevel)) {
            gameLevel = "0";
        }
    }

    public void setGameUserId(String gameUserId, String gameZoneId, String gameServerId, String gameRoleId) {
        setGameUserId(gameUserId);
        // Zone and server overwrite the values from setGameServer, even when they are null.
        this.gameZoneId = gameZoneId;
        this.gameServerId = gameServerId;
        this.gameRoleId = gameRoleId;
    }

    public void setGameServer(String gameZoneId, String gameServerId) {
        this.gameServerId = gameServerId;
        this.gameZoneId = gameZoneId;
    }

    public String getGameZoneId() {
        return gameZoneId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public void setGameLevel(String gameLevel) {
        this.gameLevel = gameLevel;
    }

    public void registerUserInfo(UserInfoCallback userInfoCallback) {
        // Only the latest callback is kept.
        this.userInfoCallback = userInfoCallback;
    }
}
