/*
 * Holds the SDK's login state in one shared instance: a temporary user filled while a login is in
 * progress, the current logged-in user, and a user being bound. Server login responses are parsed
 * into UserInfo and merged field by field into the temporary user. Promotion stores the temporary
 * user as JSON under the preference key "he_login_currentUserInfo" and rebuilds the current user
 * from it. submitUser takes role events from the game, copies role fields onto the temporary or
 * current user, then sends each action to analytics, push, pay and the channel adapter.
 * checkLocalUserInfo reuses the stored login while it is unexpired and matches the requested
 * channel.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKEventHelper;
import com.misarel.hei.android.helper.HeSDKPayHelper;
import com.misarel.hei.android.helper.HeSDKPushHelper;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.TinkUtil;

import java.util.Objects;

import org.json.JSONObject;

/**
 * User相关操作
 */
public class HeSDKUserInfoManager {

    private static final String TAG = "HeSDKUserInfoManager";
    /**
     * Built with serializeNulls, so fields that are null are written as JSON nulls, not left out,
     * in the stored user JSON and in the logs.
     */
    Gson userInfoGson = new GsonBuilder().serializeNulls().create();
    /**
     * Set in saveLocalUserInfo from a JSON round trip of the user passed in, and lazily created
     * empty by getUser. resetAllUserLocalCache nulls it when no stored user is found.
     */
    private UserInfo _currentLoginUserInfo;

    /**
     * _tempUser 用于各平台登录返回数据后保存UserInfo信息，生命周期只限于游戏登录阶段
     */
    private UserInfo _tempUser;

    /**
     * Read only by the bindUser branch of submitUser, which skips the bind report with a log when
     * this is null.
     */
    private UserInfo _bindUserInfo;

    private HeSDKUserInfoManager() {
    }

    /**
     * The holder class is initialized only when this method is first called, and the JVM runs that
     * initialization once, so every caller gets the same instance.
     */
    public static HeSDKUserInfoManager getInstance() {
        return HeSDKUserInfoManagerHolder.INSTANCE;
    }

    /**
     * Never returns null and hands back the live object, so any change a caller makes alters the
     * shared temporary user.
     */
    public UserInfo getTempUser() {
        if (_tempUser == null) {
            _tempUser = new UserInfo();
        }

        return _tempUser;
    }

    /**
     * Same lazy creation as getTempUser; isLogin and getGameUserId read through this, so neither
     * of them sees null.
     */
    public UserInfo getUser() {
        if (_currentLoginUserInfo == null) {
            _currentLoginUserInfo = new UserInfo();
        }
        return _currentLoginUserInfo;
    }

    public UserInfo getBindUserInfo() {
        return _bindUserInfo;
    }

    public void setBindUserInfo(UserInfo bindUserInfo) {
        _bindUserInfo = bindUserInfo;
    }

    /**
     * Begins a new login attempt by discarding earlier temporary data. Only the channel name is
     * kept in from, and the sub channel is set to an empty string rather than null.
     */
    public UserInfo initTempUser(String from) {
        _tempUser = null;
        _tempUser = new UserInfo();
        _tempUser.setFrom(from);
        _tempUser.setSubChannelName("");
        return _tempUser;
    }

    /**
     * getServerUserInfo never returns null; empty or unparseable input yields an empty UserInfo,
     * so this path always merges.
     */
    public void saveUserInfo(final Context context, final String from, String userResponse) {
        UserInfo userInfo = getServerUserInfo(userResponse);
        saveUserInfo(context, from, userInfo, false);
    }

    /**
     * With fromSpf true, the temporary user is replaced by an object parsed back from JsonUtils
     * JSON of the argument, so the argument reference is not kept. With fromSpf false, the
     * argument's non-empty fields are merged into the existing temporary user. A null userInfo is
     * logged and ignored.
     */
    public void saveUserInfo(final Context context, final String from, UserInfo userInfo, boolean fromSpf) {
        String strTemp = "临时保存用户信息：loginChannelName = " + from + " userInfo = "
                + (userInfo == null ? null : userInfo.toJson());
        HeLog.d(TAG + " saveUserInfo call ..." + strTemp);
        if (userInfo == null) {
            HeLog.d(TAG + " saveUserInfo call ...userInfo is null");
            return;
        }

        if (fromSpf) {
            //游戏未登出，从SPF获取登录信息
            _tempUser = JsonUtils.fromJson(JsonUtils.toJson(userInfo), UserInfo.class);
        } else {
            //游戏调用login后，服务器返回的userInfo信息
            mergeUserInfo(_tempUser, userInfo);
        }
    }

    /**
     * Copies each non-empty string field of userInfo onto dstUserInfo, so empty source values
     * never erase values already in dstUserInfo. For example, if dst has channelToken "a" and the
     * source has "", dst keeps "a". Both arguments are dereferenced without null checks.
     */
    public void mergeUserInfo(UserInfo dstUserInfo, UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.getUserID())) {
            dstUserInfo.setUserID(userInfo.getUserID());
        }

        if (!TextUtils.isEmpty(userInfo.getUserName())) {
            dstUserInfo.setUserName(userInfo.getUserName());
        }

        if (!TextUtils.isEmpty(userInfo.getPhoneNum())) {
            dstUserInfo.setPhoneNum(userInfo.getPhoneNum());
        }

        if (!TextUtils.isEmpty(userInfo.getChannelUserName())) {
            dstUserInfo.setChannelUserName(userInfo.getChannelUserName());
        }

        if (!TextUtils.isEmpty(userInfo.getChannelUid())) {
            dstUserInfo.setChannelUid(userInfo.getChannelUid());
        }

        if (!TextUtils.isEmpty(userInfo.getChannelToken())) {
            dstUserInfo.setChannelToken(userInfo.getChannelToken());
        }

        if (!TextUtils.isEmpty(userInfo.getFrom())) {
            dstUserInfo.setFrom(userInfo.getFrom());
        }

        if (!TextUtils.isEmpty(userInfo.getSubChannelName())) {
            dstUserInfo.setSubChannelName(userInfo.getSubChannelName());
        }

        if (!TextUtils.isEmpty(userInfo.getLevel())) {
            dstUserInfo.setLevel(userInfo.getLevel());
        }

        if (!TextUtils.isEmpty(userInfo.getAge())) {
            dstUserInfo.setAge(userInfo.getAge());
        }

        if (!TextUtils.isEmpty(userInfo.getGender())) {
            dstUserInfo.setGender(userInfo.getGender());
        }

        if (!TextUtils.isEmpty(userInfo.getGameServerId())) {
            dstUserInfo.setGameServerId(userInfo.getGameServerId());
        }

        if (!TextUtils.isEmpty(userInfo.getGameZoneId())) {
            dstUserInfo.setGameZoneId(userInfo.getGameZoneId());
        }

        if (!TextUtils.isEmpty(userInfo.getGameZoneName())) {
            dstUserInfo.setGameZoneName(userInfo.getGameZoneName());
        }

        // These two flags are copied unconditionally, so a source with login false clears a login
        // flag that dst already had set.
        dstUserInfo.setLogin(userInfo.isLogin());
        dstUserInfo.setNewUser(userInfo.isNewUser());

        if (!TextUtils.isEmpty(userInfo.getVerified())) {
            dstUserInfo.setVerified(userInfo.getVerified());
        }


        //下面参数根据角色信息设置
        if (!TextUtils.isEmpty(userInfo.getPartyid())) {
            dstUserInfo.setPartyid(userInfo.getPartyid());
        }

        if (!TextUtils.isEmpty(userInfo.getPartyname())) {
            dstUserInfo.setPartyname(userInfo.getPartyname());
        }

        if (!TextUtils.isEmpty(userInfo.getPartyroleid())) {
            dstUserInfo.setPartyroleid(userInfo.getPartyroleid());
        }

        if (!TextUtils.isEmpty(userInfo.getPartyrolename())) {
            dstUserInfo.setPartyrolename(userInfo.getPartyrolename());
        }

        if (!TextUtils.isEmpty(userInfo.getPower())) {
            dstUserInfo.setPower(userInfo.getPower());
        }

        if (!TextUtils.isEmpty(userInfo.getType())) {
            dstUserInfo.setType(userInfo.getType());
        }

        if (!TextUtils.isEmpty(userInfo.getRoleCTime())) {
            dstUserInfo.setRoleCTime(userInfo.getRoleCTime());
        }

        if (!TextUtils.isEmpty(userInfo.getProvince())) {
            dstUserInfo.setProvince(userInfo.getProvince());
        }

        if (!TextUtils.isEmpty(userInfo.getCity())) {
            dstUserInfo.setCity(userInfo.getCity());
        }

        if (!TextUtils.isEmpty(userInfo.getCountry())) {
            dstUserInfo.setCountry(userInfo.getCountry());
        }

        if (!TextUtils.isEmpty(userInfo.getHeadimgurl())) {
            dstUserInfo.setHeadimgurl(userInfo.getHeadimgurl());
        }

        if (!TextUtils.isEmpty(userInfo.getPrivilege())) {
            dstUserInfo.setPrivilege(userInfo.getPrivilege());
        }

        if (!TextUtils.isEmpty(userInfo.getUnionid())) {
            dstUserInfo.setUnionid(userInfo.getUnionid());
        }

        if (!TextUtils.isEmpty(userInfo.getRefresh_token())) {
            dstUserInfo.setRefresh_token(userInfo.getRefresh_token());
        }

        if (!TextUtils.isEmpty(userInfo.getHeiToken())) {
            dstUserInfo.setHeiToken(userInfo.getHeiToken());
        }


        if (!TextUtils.isEmpty(userInfo.getSign())) {
            dstUserInfo.setSign(userInfo.getSign());
        }

        // Like login and newUser, openLimit always takes the source value, even a false one.
        dstUserInfo.setOpenLimit(userInfo.isOpenLimit());

        if (!TextUtils.isEmpty(userInfo.getSdkUid())) {
            dstUserInfo.setSdkUid(userInfo.getSdkUid());
        }

        if (!TextUtils.isEmpty(userInfo.getExpireTime())) {
            dstUserInfo.setExpireTime(userInfo.getExpireTime());
        }

        // phone num
        if (!TextUtils.isEmpty(dstUserInfo.getUnionid()) &&
                Objects.equals(HeLoginChannel.mobile.name(), dstUserInfo.getFrom())) {
            // Runs on the merged dst values, so the unionid may come from an earlier merge. A name
            // that already contains "*" is kept. Otherwise the name is rebuilt from the unionid
            // through CommonUtils.replacePhoneNum(..., true).
            String channelUserName = dstUserInfo.getChannelUserName();
            if (TextUtils.isEmpty(channelUserName) || !channelUserName.contains("*")) {
                channelUserName = dstUserInfo.getUnionid();
                channelUserName = CommonUtils.replacePhoneNum(channelUserName, true);
            }
            dstUserInfo.setChannelUserName(channelUserName);
        }
    }


    /**
     * Promotes the temporary user to current. If a current user with a channel uid exists, its
     * stored JSON is first set to "" and logged. saveLocalUserInfo then overwrites that key with
     * the temporary user. The only caller shown is setGameUserIdForGSP on enterServer.
     */
    public void updateCurrentUserInfo(final Context context) {
        if (getTempUser() == null) {
            return;
        }

        if (getUser() != null && !TextUtils.isEmpty(getUser().getChannelUid())) {
            String channelUid = getUser().getChannelUid();
            String subChannelName = getUser().getSubChannelName();
            String channelLoginName = getUser().getFrom();

            HeSharedPreferences.put(context, "he_login_currentUserInfo", "");
            String strTemp = "清除上次登录的用户信息：channelUid = " + channelUid + " channelLoginName = " + channelLoginName +
                    " subChannelName = " + subChannelName + " userInfo = " + userInfoGson.toJson(_currentLoginUserInfo);
            HeLog.d(TAG + " updateCurrentUserInfo call ..." + strTemp);
        }

        // 本地缓存登录信息
        saveLocalUserInfo(context, getTempUser());

        // saveLocalUserInfo has just assigned _currentLoginUserInfo, so it is non-null when this
        // log reads it.
        String strTemp = "更新本地用户信息：channelUid = " + _currentLoginUserInfo.getChannelUid() + " expireTime = " +
                _currentLoginUserInfo.getLongExpireTime() + " userInfo = " + userInfoGson.toJson(_currentLoginUserInfo);
        HeLog.d(TAG + " updateCurrentUserInfo call ..." + strTemp);
    }

    /**
     * Copies role fields reported by the game onto the target user. A non-empty user id is also
     * handed to HeSDKBaseInfo. Only non-empty values overwrite user id, name, level and type.
     * Server id, zone id and zone name are always written, and fall back to the HeSDKBuilder
     * values when the game leaves them empty. A call with both arguments non-null therefore always
     * sets those three fields.
     */
    public void updateUserInfoForGame(final Context context, UserInfo gameUserInfo, UserInfo userInfo) {
        if (gameUserInfo == null || userInfo == null) {
            return;
        }
        //可能会改变的属性：
        if (!TextUtils.isEmpty(gameUserInfo.getUserID())) {
            // 设置userId缓存给SDK使用
            HeSDKBaseInfo.getInstance().setUserId(gameUserInfo.getUserID());
            userInfo.setUserID(gameUserInfo.getUserID());
        }
        if (!TextUtils.isEmpty(gameUserInfo.getUserName())) {
            // Names longer than 20 characters are cut to their first 20. A 25-character name keeps
            // characters 0 to 19, and a 20-character name is kept whole.
            userInfo.setUserName(gameUserInfo.getUserName().length() > 20 ? gameUserInfo.getUserName().substring(0, 20) : gameUserInfo.getUserName());
        }
        if (!TextUtils.isEmpty(gameUserInfo.getLevel())) {
            userInfo.setLevel(gameUserInfo.getLevel());
        }
        if (!TextUtils.isEmpty(gameUserInfo.getType())) {
            userInfo.setType(gameUserInfo.getType());
        }
        //不能改变的属性：
        userInfo.setGameServerId(TextUtils.isEmpty(gameUserInfo.getGameServerId()) ?
                HeSDKBuilder.getInstance().getServerId() : gameUserInfo.getGameServerId());
        userInfo.setGameZoneId(TextUtils.isEmpty(gameUserInfo.getGameZoneId()) ?
                HeSDKBuilder.getInstance().getZoneId() : gameUserInfo.getGameZoneId());
        userInfo.setGameZoneName(TextUtils.isEmpty(gameUserInfo.getGameZoneName()) ?
                HeSDKBuilder.getInstance().getZoneName() : gameUserInfo.getGameZoneName());
    }

    /**
     * Writes the user with nulls serialized, then builds the current user by parsing JsonUtils
     * JSON of the argument and forces its login flag to true. submitUser passes getUser() itself,
     * so the current user is replaced by a reparsed equivalent.
     */
    public void saveLocalUserInfo(final Context context, UserInfo userInfo) {
        HeSharedPreferences.put(context, "he_login_currentUserInfo", userInfoGson.toJson(userInfo));
        _currentLoginUserInfo = JsonUtils.fromJson(JsonUtils.toJson(userInfo), UserInfo.class);
        _currentLoginUserInfo.setLogin(true);
        String strTemp = "将用户信息本地化：channelUid = " + _currentLoginUserInfo.getChannelUid() + " expireTime = " +
                _currentLoginUserInfo.getLongExpireTime() + " userInfo = " + userInfoGson.toJson(_currentLoginUserInfo);
        HeLog.d(TAG + " saveLocalUserInfo call ..." + strTemp);
    }

    private static class HeSDKUserInfoManagerHolder {
        private static final HeSDKUserInfoManager INSTANCE = new HeSDKUserInfoManager();
    }

    /**
     * Turns a login response into a UserInfo. org.json optString gives "" for missing keys, and
     * optLong gives 0 for missing or non-numeric ones, so absent fields are skipped. Key mappings:
     * nickname becomes channelUserName, adult becomes verified, and sdkUid becomes sdkUid. If the
     * JSON cannot be parsed, the constructor throws before any field is set, the trace is printed,
     * and an empty UserInfo is returned.
     */
    private UserInfo getServerUserInfo(String userResponse) {
        UserInfo serverInfo = new UserInfo();
        if (TextUtils.isEmpty(userResponse)) {
            return serverInfo;
        }
        try {
            JSONObject mJsonObject = new JSONObject(userResponse);

            String channelUid = mJsonObject.optString("channelUid");
            String channelToken = mJsonObject.optString("channelToken");
            String heiToken = mJsonObject.optString("heiToken");
            String refreshToken = mJsonObject.optString("refresh_token");
            String unionid = mJsonObject.optString("unionid");

            String userName = mJsonObject.optString("nickname");
            String headImgUrl = mJsonObject.optString("headImgUrl");
            String adult = mJsonObject.optString("adult");
            String age = mJsonObject.optString("age");
            String sign = mJsonObject.optString("sign");
            long expireTime = mJsonObject.optLong("expireTime");
            String from = mJsonObject.optString("from");
            String subChannelName = mJsonObject.optString("subChannelName");
            String userKey = mJsonObject.optString("sdkUid");

            // Only a non-empty channelUid marks the parsed user as logged in. A response without
            // one merges with login false, which clears the flag in mergeUserInfo.
            if (!TextUtils.isEmpty(channelUid)) {
                serverInfo.setChannelUid(channelUid);
                serverInfo.setLogin(true);
            }
            if (!TextUtils.isEmpty(heiToken)) {
                serverInfo.setHeiToken(heiToken);
            }
            if (!TextUtils.isEmpty(channelToken)) {
                serverInfo.setChannelToken(channelToken);
            }
            if (!TextUtils.isEmpty(refreshToken)) {
                serverInfo.setRefresh_token(refreshToken);
            }
            if (!TextUtils.isEmpty(unionid)) {
                serverInfo.setUnionid(unionid);
            }
            if (!TextUtils.isEmpty(userName)) {
                serverInfo.setChannelUserName(userName);
            }
            if (!TextUtils.isEmpty(headImgUrl)) {
                serverInfo.setHeadimgurl(headImgUrl);
            }
            if (!TextUtils.isEmpty(adult)) {
                serverInfo.setVerified(adult);
            }
            if (!TextUtils.isEmpty(age)) {
                serverInfo.setAge(age);
            }
            if (!TextUtils.isEmpty(sign)) {
                serverInfo.setSign(sign);
            }
            if (!TextUtils.isEmpty(userKey)) {
                serverInfo.setSdkUid(userKey);
            }
            if (!TextUtils.isEmpty(from)) {
                serverInfo.setFrom(from);
            }
            // The sub channel is always set, as "" when absent, which keeps isValidCache
            // comparisons against "" and not null.
            if (TextUtils.isEmpty(subChannelName)) {
                subChannelName = "";
            }
            serverInfo.setSubChannelName(subChannelName);

            // Zero means the key was absent or not a number, and leaves the expiry unset. Any
            // other value is stored as its decimal string; for example 5000 becomes "5000".
            // checkLocalUserInfo later compares the expiry with System.currentTimeMillis.
            if (expireTime != 0) {
                serverInfo.setExpireTime("" + expireTime);
                HeLog.d(TAG + " 当前登录过期时间为 ： " + expireTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serverInfo;
    }

    /**
     * Reads the same keys as getServerUserInfo except from and subChannelName. It never sets the
     * login flag and leaves the sub channel unset, so the result carries no channel identity.
     */
    public UserInfo getUserInfo(String userResponse) {
        HeLog.d("HeSDKUserInfoManager saveUserInfo call ...");
        UserInfo serverInfo = new UserInfo();
        if (TextUtils.isEmpty(userResponse)) {
            return serverInfo;
        }
        try {
            JSONObject mJsonObject = new JSONObject(userResponse);

            String channelUid = mJsonObject.optString("channelUid");
            String channelToken = mJsonObject.optString("channelToken");
            String heiToken = mJsonObject.optString("heiToken");
            String refreshToken = mJsonObject.optString("refresh_token");
            String unionid = mJsonObject.optString("unionid");

            String userName = mJsonObject.optString("nickname");
            String headImgUrl = mJsonObject.optString("headImgUrl");
            String adult = mJsonObject.optString("adult");
            String age = mJsonObject.optString("age");
            String sign = mJsonObject.optString("sign");
            long expireTime = mJsonObject.optLong("expireTime");
            String userKey = mJsonObject.optString("sdkUid");

            if (!TextUtils.isEmpty(channelUid)) {
                serverInfo.setChannelUid(channelUid);
            }
            if (!TextUtils.isEmpty(heiToken)) {
                serverInfo.setHeiToken(heiToken);
            }
            if (!TextUtils.isEmpty(channelToken)) {
                serverInfo.setChannelToken(channelToken);
            }
            if (!TextUtils.isEmpty(refreshToken)) {
                serverInfo.setRefresh_token(refreshToken);
            }
            if (!TextUtils.isEmpty(unionid)) {
                serverInfo.setUnionid(unionid);
            }
            if (!TextUtils.isEmpty(userName)) {
                serverInfo.setChannelUserName(userName);
            }
            if (!TextUtils.isEmpty(headImgUrl)) {
                serverInfo.setHeadimgurl(headImgUrl);
            }
            if (!TextUtils.isEmpty(adult)) {
                serverInfo.setVerified(adult);
            }
            if (!TextUtils.isEmpty(age)) {
                serverInfo.setAge(age);
            }
            if (!TextUtils.isEmpty(sign)) {
                serverInfo.setSign(sign);
            }

            if (!TextUtils.isEmpty(userKey)) {
                serverInfo.setSdkUid(userKey);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return serverInfo;
    }

    /**
     * Takes role events from the game. Input is dropped with a log, and nothing changes, when the
     * user is null, the userId or type is empty, or the type is createRole without roleCTime. An
     * empty userName defaults to the userId before any copying.
     */
    public void submitUser(Activity context, UserInfo userInfo) {
        if (userInfo == null) {
            HeLog.d(TAG + " submitUser, UserInfo is null");
            return;
        }

        HeLog.d(TAG + " submitUser, UserInfo = " + userInfoGson.toJson(userInfo));
        String userId = userInfo.getUserID();
        if (TextUtils.isEmpty(userId)) {
            HeLog.d(TAG + " submitUser,接口缺少 userId 字段");
            return;
        }

        if (TextUtils.isEmpty(userInfo.getType())) {
            HeLog.d(TAG + " submitUser,接口缺少 type 字段");
            return;
        }

        // The type was checked non-empty above, so calling equals on it here cannot hit null.
        if ((TextUtils.isEmpty(userInfo.getRoleCTime()) && userInfo.getType().equals(UserInfo.UserActionType.createRole.name()))) {
            HeLog.d(TAG + " submitUser,接口缺少 roleCTime 字段");
            return;
        }

        // 如果未传userName，使用userId
        if (!TextUtils.isEmpty(userId) && TextUtils.isEmpty(userInfo.getUserName())) {
            userInfo.setUserName(userId);
        }

        // The literal type "purchase" fires a purchase event with amount "1" and currency "CNY"
        // before the action switch runs.
        if (userInfo.getType().equals("purchase")) {
            HeLog.d(TAG + " 模拟付费测试");
            HeSDKEventHelper.getInstance().onPurchaseEventUpdate(context, "1", "CNY");
        }

        UserInfo.UserActionType actionType = UserInfo.UserActionType.getActionType(userInfo.getType());

        // enterServer writes role fields into the temporary user, which setGameUserIdForGSP then
        // promotes. Other actions write into the current user and persist it at once. Copying
        // comes before saving so the stored JSON includes the role fields.
        updateUserInfoForGame(context, userInfo, actionType == UserInfo.UserActionType.enterServer ? getTempUser() : getUser());

        if (actionType != UserInfo.UserActionType.enterServer) {
            saveLocalUserInfo(context, getUser());
        }

        switch (actionType) {
            case enterServer:
                // Runs first so the current user is already the promoted temporary user when
                // missed orders are queried and the login is reported.
                setGameUserIdForGSP(context, userInfo);

                HeSDKPayHelper.getInstance().queryMissOrder(context);
                //标记登录状态
                HeSDKBuilder.getInstance().setLogin(true);
                HeSDKCubeHelper.getInstance().updateGameDate(context, "online");

                //登录打点
                HeSDKEventHelper.getInstance().onLoginEventUpdate(context);
                break;

            case levelUp:
                HeLog.d(TAG + " 上报角色升级点");
                HeSDKAnalyticHelper.getInstance().dcLvlUp(userInfo.getLevel(), userInfo.getUserID());
                break;
            case createRole:
                HeSDKEventHelper.getInstance().onRegisterEventUpdate(context);
                break;
            case tutorialFinish:
                HeSDKEventHelper.getInstance().onTutorialFinishEventUpdate(context);
                break;
            // Only reports offline and clears the builder's login flag. The current user and its
            // stored JSON stay as saved above.
            case exitServer:
                HeSDKCubeHelper.getInstance().updateGameDate(context, "offline");
                HeSDKBuilder.getInstance().setLogin(false);
                break;

            case bindUser:
                if (_bindUserInfo == null) {
                    HeLog.d(TAG + " bindUser, _bindUserInfo is null");
                    break;
                }

                HeLog.d(TAG + " 上报账号绑定");
                byte[] info = TinkUtil.encrypt("YOUR_DC_APP_KEY".getBytes());
                byte[] key = TinkUtil.encrypt("YOUR_DC_APP_SECRET".getBytes());

                // Reports the bind user's channel uid and unionid under the builder's bind channel
                // name with action "bind", then passes the same user to passportUserInfo.
                HeSDKAccountDcHelper.dcUserInfo(info, key, HeSDKBuilder.getInstance().getBindChannelName(), _bindUserInfo.getChannelUid(), _bindUserInfo.getUnionid(), "bind");
                HeSDKCubeHelper.getInstance().passportUserInfo(context, _bindUserInfo, HeSDKBuilder.getInstance().getBindChannelName());
                break;

            default:
                break;
        }

        // Channel sync keys on the current user's channel name. When it is empty, the method
        // returns after the switch, so analytics above have already run but no adapter is called.
        // A null adapter from the factory also skips the forward.
        String channelLoginName = getUser().getFrom();
        if (TextUtils.isEmpty(channelLoginName)) {
            HeLog.d(TAG + " 游戏未登录，不同步数据给渠道");
            return;
        }
        // 执行各个渠道SDK对应方法
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelLoginName);
        if (channelAdapter != null) {
            channelAdapter.getAccountAdapter().submitUser(context, userInfo);
        }


    }

    /**
     * Does nothing unless the game user id is non-empty, and in that case the temporary user is
     * not promoted either. getUser() is read after updateCurrentUserInfo, so the "login" report
     * and passportUserInfo use the just-promoted user with the game's role fields.
     */
    private void setGameUserIdForGSP(final Activity context, UserInfo userInfo) {
        String gameUserName = userInfo.getUserName();
        String gameUserId = userInfo.getUserID();
        HeLog.d(TAG + "Game call Android   setGameUserIdForGSP =" + gameUserName + " " +
                " " + gameUserId);
        if (!TextUtils.isEmpty(gameUserId)) {
            HeLog.d(TAG + "set" + "UserID to DC");
            updateCurrentUserInfo(context);

            // Stores the game user id under "he_userId" before the push alias is set with that
            // same id.
            HeSharedPreferences.put(context, "he_userId", gameUserId);

            // 设置别名alias, 并发送gsp信息到dc
            HeSDKPushHelper.getInstance().getLaunchIntent(context);
            HeSDKPushHelper.getInstance().setAlias(context, gameUserId);
            UserInfo user = getUser();
            byte[] info = TinkUtil.encrypt("YOUR_DC_APP_KEY".getBytes());
            byte[] key = TinkUtil.encrypt("YOUR_DC_APP_SECRET".getBytes());
            HeSDKAccountDcHelper.dcUserInfo(info, key, user.getFrom(), user.getChannelUid(), user.getUnionid(), "login");
            HeSDKCubeHelper.getInstance().passportUserInfo(context, user, user.getFrom());
        }
    }


    /**
     * checkLocalUserInfo 后处理：
     * 1. 缓存过期时间
     * 2. userInfo更新
     */
    public boolean checkLocalUserInfo(Activity context, HeSDKAnalyticHelper.DcLoginCategory dcCategory,
                                      String loginChannelName, String loginSubChannelName) {
        // Returns true only when the stored JSON parses, the expiry has not passed, the category
        // is not SWITCH, and isValidCache matches the channels. On success the stored user is
        // loaded into the temporary user and the stored JSON is cleared. The listener is then
        // called with code 1. The current user is not set here.
        String currentUserInfo = HeSharedPreferences.getString(context, "he_login_currentUserInfo");
        UserInfo userInfo = UserInfo.getEntry(currentUserInfo);
        if (userInfo == null) {
            HeLog.d(TAG + "当前登录渠道" + loginChannelName + ", subChannelName: " + loginSubChannelName + "," + " 没有缓存信息...");
            return false;
        }

        HeLog.d(TAG + " 当前登录过期时间为 ： " + userInfo.getExpireTime());
        HeLog.d(TAG + " 当前登录时间为 ： " + System.currentTimeMillis());
        HeLog.d(TAG + " 当前登录ChannelName ：" + userInfo.getFrom());
        HeLog.d(TAG + " 当前登录SubChannelName ：" + userInfo.getSubChannelName());

        // The >= means an expiry equal to now already counts as expired. With expiry 5000, a time
        // of 5000 or 6000 returns false and 4999 continues. SWITCH always forces a fresh login.
        if (System.currentTimeMillis() >= userInfo.getLongExpireTime() ||
                dcCategory == HeSDKAnalyticHelper.DcLoginCategory.SWITCH) {
            return false;
        }

        if (!isValidCache(loginChannelName, loginSubChannelName, userInfo.getFrom(), userInfo.getSubChannelName())) {
            return false;
        }

        HeLog.d(TAG + " 当前登录Token尚未过期  获取本地缓存返回游戏");

        // 打点
        HeSDKAnalyticHelper.getInstance().dcLogin(dcCategory, userInfo.getFrom(), userInfo.getSubChannelName(),
                DcStep.LOGIN.getBefore(), "", "", "", false, HeSDKBuilder.getInstance().getLogIndex());
        // 更新用户信息
        saveUserInfo(context, loginChannelName, UserInfo.getEntry(currentUserInfo), true);
        // Runs after the stored user has been loaded into the temporary user because it empties
        // that stored JSON. A second check then returns false until saveLocalUserInfo writes the
        // user again.
        resetAllUserLocalCache(context);
        // 回调游戏登录
        HeSDKAccountHelper.getInstance().onLoginListener(dcCategory, 1, userInfo, "");

        return true;
    }

    /**
     * A OneKey login accepts a stored sub channel of OneKey or ShanYan, whatever the stored
     * channel name. A mobile login needs a stored channel of mobile plus a ShanYan or empty sub
     * channel. Any other login needs both names equal under Objects.equals. For example, login
     * ("a", "") matches stored ("a", ""), but login ("a", null) does not, because null is not "".
     */
    public static boolean isValidCache(String loginChannelName, String loginSubChannelName, String cachedChannelName, String cachedSubChannelName) {
        if (HeLoginSubChannel.OneKey.getLowerName().equals(loginChannelName)) {
            return Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), cachedSubChannelName) ||
                    Objects.equals(HeLoginSubChannel.ShanYan.getLowerName(), cachedSubChannelName);
        } else if (HeLoginChannel.mobile.name().equals(loginChannelName)) {
            return HeLoginChannel.mobile.name().equals(cachedChannelName) &&
                    (HeLoginSubChannel.ShanYan.getLowerName().equals(cachedSubChannelName) || TextUtils.isEmpty(cachedSubChannelName));
        } else {
            return Objects.equals(loginChannelName, cachedChannelName) &&
                    Objects.equals(loginSubChannelName, cachedSubChannelName);
        }
    }

    /**
     * The sub channel set here and in setShanYanChannel becomes the stored sub channel that
     * isValidCache later checks.
     */
    public void setPassportChannel(String channelName) {
        getTempUser().setFrom(channelName);
        getTempUser().setSubChannelName(HeLoginSubChannel.OneKey.getLowerName());
    }

    public void setShanYanChannel(String channelName) {
        getTempUser().setFrom(channelName);
        getTempUser().setSubChannelName(HeLoginSubChannel.ShanYan.getLowerName());
    }

    /**
     * Reads the current user's flag, which saveLocalUserInfo forces to true. After resetUserCache
     * it is whatever a new UserInfo holds.
     */
    public boolean isLogin() {
        return getUser().isLogin();
    }

    public String getGameUserId() {
        return getUser().getUserID();
    }

    /**
     * When nothing is stored or the stored JSON does not parse, only the in-memory current user is
     * dropped. Otherwise 0 is written to a per-user expiry key, then the stored user is emptied
     * and the in-memory user is kept. Uid "42" with channel "mobile" gives the key
     * "he_login_42_expireTime_mobile".
     */
    public void resetAllUserLocalCache(Activity context) {
        String currentUserInfo = HeSharedPreferences.getString(context, "he_login_currentUserInfo", "");
        UserInfo userInfo = UserInfo.getEntry(currentUserInfo);
        if (userInfo == null) {
            _currentLoginUserInfo = null;
            HeLog.d(TAG + "未获取到本地缓存，无需清除");
            return;
        }
        String channelUid = userInfo.getChannelUid();
        String channelLoginName = userInfo.getFrom();
        String subChannelName = userInfo.getSubChannelName();
        HeLog.d(String.format("HeSDKUserInfoManager logout, channelUid == %s, channelName = %s, subChannelName = %s",
                channelUid, channelLoginName, subChannelName));

        //将过期时间置为0
        HeSharedPreferences.put(context, "he_login_" + channelUid
                + "_expireTime_" + channelLoginName, 0);

        // 清除当前用户缓存
        HeSharedPreferences.put(context, "he_login_currentUserInfo", "");
    }

    /**
     * Leaves an empty object, not null, so getTempUser returns this new instance.
     */
    public void resetTemUserCache() {
        _tempUser = null;
        _tempUser = new UserInfo();
    }

    /**
     * Same for the current user: getUser returns this empty instance until saveLocalUserInfo
     * replaces it.
     */
    public void resetUserCache() {
        _currentLoginUserInfo = null;
        _currentLoginUserInfo = new UserInfo();
    }

}
