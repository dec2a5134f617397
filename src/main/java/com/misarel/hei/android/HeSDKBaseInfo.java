/*
 * Holds shared SDK settings in a lazily created singleton, such as app ids, user id, server node,
 * privacy consent and test mode. The Application is kept in a static field, so it is shared
 * whichever instance sets it. Only the game hotfix version is persisted, through
 * HeSharedPreferences, and its getter falls back to the stored value.
 */
package com.misarel.hei.android;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.utils.HeSharedPreferences;

public class HeSDKBaseInfo {
    public static HeSDKBaseInfo instance;
    private String appId = "";
    private String dcAppId = "";
    private String userId = "0";
    private String dcPlatform;
    private String serverNode;
    private int headSetType = -1;
    private boolean testModule = false;
    /**
     * Consent is false until setAgreePrivacyPolicy(true) is called; nothing here persists it, so
     * it resets with the process.
     */
    private boolean agreePrivacyPolicy = false;
    private static Application application;
    private String gameHotfixVersion = "0";

    private HeSDKBaseInfo(){

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HeSDKBaseInfo getInstance(){
        if (instance == null){
            instance = new HeSDKBaseInfo();
        }
        return instance;
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    public void setDcPlatform(String dcPlatform) {
        this.dcPlatform = dcPlatform;
    }

    public String getServerNode() {
        return serverNode;
    }

    public void setServerNode(String serverNode) {
        this.serverNode = serverNode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDcAppId() {
        return dcAppId;
    }

    public void setDcAppId(String dcAppId) {
        this.dcAppId = dcAppId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Empty until an address is known; CrashUpload then adds the device IP itself.
     */
    private String ipAddress = "";

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isAgreePrivacyPolicy() {
        return agreePrivacyPolicy;
    }

    public void setAgreePrivacyPolicy(boolean agreePrivacyPolicy) {
        this.agreePrivacyPolicy = agreePrivacyPolicy;
    }

    public int getHeadSetType() {
        return headSetType;
    }

    public void setHeadSetType(int headSetType) {
        this.headSetType = headSetType;
    }

    public boolean isTestModule() {
        return testModule;
    }

    public void setTestModule(boolean testModule) {
        this.testModule = testModule;
    }

    public String getGameHotfixVersion(Context context){
        // An empty or "0" cached value counts as unset, so prefs are re-read on each call until a
        // real version is known. For example, after setGameHotfixVersion(ctx, "12") this returns
        // "12" without a read, while a stored "0" keeps returning "0".
        if (TextUtils.isEmpty(gameHotfixVersion) || gameHotfixVersion.equals("0")){
            gameHotfixVersion = HeSharedPreferences.getString(context, "game_hotfix_version","0");
        }
        return gameHotfixVersion;
    }

    public void setGameHotfixVersion(Context context,String gameHotfixVersion) {
        // Null or empty input is stored as "0", which the getter treats as unset.
        if (TextUtils.isEmpty(gameHotfixVersion)){
            gameHotfixVersion = "0";
        }
        this.gameHotfixVersion = gameHotfixVersion;
        HeSharedPreferences.put(context, "game_hotfix_version", gameHotfixVersion);
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Writes the static field, so the value is visible through any instance.
     */
    public void setApplication(Application application) {
        HeSDKBaseInfo.application = application;
    }
}
