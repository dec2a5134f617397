/*
 * Runs account login, logout, binding and SMS-code verification by looking up a channel adapter by
 * channel name and, for channel logins, sending the channel's token to the user-center server for
 * confirmation. The login entry points read the channel and sub-channel from the user-info
 * manager's temporary user. They may end early on a cached local login, then start the channel SDK
 * and pass its uid, token and extra data to getUserInfoFromHei, whose result flows back into
 * saveUserInfo and onLoginListener. onLoginListener turns a login category and switch flag into
 * one of the listener's login, switch, SDK-switch or bind callbacks. The listener is a static
 * field set by setAccountListener, and login, loginByEmail and loginByMobile report
 * "initialization failed" at once when it is unset, so it has to be registered before them. Codes
 * passed to the listener use 1 for success, 0 for failure and 2 for cancel, and loginMobileDialog
 * uses 4 when it refuses to bind the account that is already logged in.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper.DcLoginCategory;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.MobileLoginDialog;
import com.misarel.hei.android.view.account.HeSDKAccountActivity;
import com.misarel.hei.android.view.passport.HePassportDialogFragment;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

// @used for 账号类操作的类：登陆，登出
public class HeSDKAccountHelper {

    /**
     * Prefix for every log line from this class; the trailing spaces separate it from the message
     * text.
     */
    private final static String TAG = "[HeSDKAccount]" + "  ";
    /**
     * Receives every login, logout, bind and SMS-code result. It is static, so all callers share
     * it and each setAccountListener call replaces it.
     */
    private static HeSDKAccountListener _listener;
    public static HeSDKAccountHelper instance;
    /**
     * Captured once in the constructor. It holds both the temporary user that a login flow fills
     * in and the current logged-in user.
     */
    private final HeSDKUserInfoManager userInfoManager;
    /**
     * Set by the channel login callback: true after onSwitch and false after onLogin. The result
     * handler in login reads it, so a channel-side account switch is reported through
     * onSwitchAccount instead of onLogin; the most recent channel callback wins, because the
     * singleton keeps a single copy.
     */
    private boolean isChannelSwitch = false;

    /**
     * Private, so the only instance is the one the holder class creates.
     */
    private HeSDKAccountHelper() {
        userInfoManager = HeSDKUserInfoManager.getInstance();
    }

    /**
     * Initialization-on-demand holder: the instance is built once, the first time
     * HeSDKAccountHelperHolder is initialized.
     */
    public static HeSDKAccountHelper getInstance() {
        return HeSDKAccountHelperHolder.INSTANCE;
    }

    /**
     * Must run before login, loginByEmail or loginByMobile; otherwise they report failure with
     * "初始化失败" and, because the listener is still null, nobody receives it.
     */
    public void setAccountListener(HeSDKAccountListener listener) {
        HeLog.d(TAG + " setAccountListener, call ...");
        _listener = listener;
    }

    /***
     * 统一登陆账号的管理
     *
     * @param activity
     * @param dcLoginCategory 登录类型
     * @return
     */
    public boolean login(Activity activity, DcLoginCategory dcLoginCategory) {
        // Channel and sub-channel come from the temporary user, so the caller must set the temp
        // user's source channel before calling login.
        String _loginChannelName = userInfoManager.getTempUser().getFrom();
        String _subChannelName = userInfoManager.getTempUser().getSubChannelName();

        HeLog.d(TAG + " login, call ... dcLoginCategory = " + dcLoginCategory + ", channelName = " + _loginChannelName + ", subChannelName = " + _subChannelName);
        // Even on this early failure the LOGIN before-step is recorded, which keeps the analytics
        // before/after pairs in step; onLoginListener then only logs a warning because the
        // listener is null.
        if (_listener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
            onLoginListener(dcLoginCategory, 0, null, "初始化失败");
            return false;
        }
        // An empty channel name means no login method was selected; the result is reported as a
        // failure (code 0) and false is returned.
        if (TextUtils.isEmpty(_loginChannelName)) {
            HeLog.w(TAG + " 未选择登录方式");
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
            onLoginListener(dcLoginCategory, 0, null, "未选择登录方式");
            return false;
        }

        // Null when no adapter is registered for this channel name, which ends the login with a
        // configuration failure.
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);
        if (channelAdapter == null) {
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
            onLoginListener(dcLoginCategory, 0, null, "未找到到登录接口，请检查配置信息");
            return false;
        }
        // Only adapters that allow a login cache are checked. When checkLocalUserInfo returns
        // true, the method returns true at once, without starting the channel SDK or recording the
        // LOGIN steps here.
        if (channelAdapter.getAccountAdapter().useLoginCache()) {
            boolean ret = userInfoManager.checkLocalUserInfo(activity, dcLoginCategory, _loginChannelName, _subChannelName);
            if (ret) {
                return true;
            }
        }
        // Before-steps are recorded LOGIN first, then LOGIN_CHANNEL; the matching LOGIN_CHANNEL
        // after-step is recorded in the result handler below.
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());
        // 渠道登录API
        loginByPayChannel(activity, dcLoginCategory, channelAdapter, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String result) {
                HeLog.d(TAG + " opsLogin, callback, resultCode = " + resultCode + ", channelName = " + _loginChannelName + ", subChannelName = " + _subChannelName);
                // Hides the loading dialog that getUserInfoFromHei shows before its request.
                UIUtils.hideLoadingDialog(activity);
                switch (resultCode) {
                    case SUCCESS:
                        // The server's result string is stored for this channel first, so
                        // getTempUser() below already reflects the confirmed login.
                        userInfoManager.saveUserInfo(activity, _loginChannelName, result);
                        // Adapters that need no further data report the temp user right away; the
                        // others fetch details from the channel and report the UserInfo the
                        // channel returns, or code 0 with the channel's message.
                        if (!channelAdapter.getAccountAdapter().needGetDetialInfo()) {
                            // 接入渠道无需获取详细信息
                            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
                            onLoginListener(dcLoginCategory, isChannelSwitch, 1, userInfoManager.getTempUser(), "");
                        } else {
                            // 接入渠道需要在登录后获取详细信息
                            channelAdapter.getAccountAdapter().getUserDetialInfo(activity, userInfoManager.getTempUser(), new ChannelSDKUserDetialCallback() {
                                @Override
                                public void onSuccess(UserInfo userInfo) {
                                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
                                    onLoginListener(dcLoginCategory, isChannelSwitch, 1, userInfo, "");
                                }

                                @Override
                                public void onFailed(String message) {
                                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "confirm token success,but get user detial failed from channel");
                                    onLoginListener(dcLoginCategory, isChannelSwitch, 0, null, message);
                                }
                            });
                        }
                        break;
                    // Cancel maps to code 2 with an empty message; the channel's text goes only to
                    // analytics.
                    case CANCEL:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "cancel", result);
                        onLoginListener(dcLoginCategory, isChannelSwitch, 2, null, "");
                        break;
                    // A game-server failure reports code 0 with an empty message, while the
                    // default branch passes the result text on as the message.
                    case GAME_SERVER_FAILURE:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", result);
                        onLoginListener(dcLoginCategory, isChannelSwitch, 0, null, "");
                        break;
                    default:
                        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", result);
                        onLoginListener(dcLoginCategory, isChannelSwitch, 0, null, result);
                        break;
                }
            }
        });
        // True here means only that the channel login was started; the real outcome reaches the
        // listener later through the handler above.
        return true;
    }

    // 调用渠道登录API
    public void loginByPayChannel(Activity activity, DcLoginCategory dcLoginCategory, ChannelAdapterBase channelAdapter, HeSDKNetCallback callback) {
        // Channel names are read from the temp user again rather than taken from the caller, so
        // they match what login logged.
        String channelName = userInfoManager.getTempUser().getFrom();
        String subChannelName = userInfoManager.getTempUser().getSubChannelName();

        HeLog.d(TAG + " loginByPayChannel  dcLoginCategory = " + dcLoginCategory + ", channelName = " + channelName + ", subChannelName = " + subChannelName);
        AccountAdapterBase channelAccountAdapter = channelAdapter.getAccountAdapter();
        // Without an account adapter the callback gets FAILED, which login turns into code 0 with
        // this message.
        if (channelAccountAdapter == null) {
            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "登录接口引入失败");
            return;
        }
        // 渠道登录回调，再向用户中心确认登录
        channelAccountAdapter.login(activity, dcLoginCategory == DcLoginCategory.SWITCH, channelName, new ChannelSDKLoginCallback() {
            @Override
            public void onSwitch(String loginToken, String loginUid, String loginExtra) {
                // Set before the server request so that, when login's result handler runs, it
                // routes the outcome to onSwitchAccount.
                isChannelSwitch = true;
                HeLog.d(TAG + " " + channelName + "渠道切换账号成功, uid = " + loginUid + ", extra = " + loginExtra);
                // The before-step returns a request time (it is given 0L as its own start). The
                // after-step receives that value so both records belong to one request.
                long requestTime = HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getBefore(), loginUid, subChannelName, "", "", 0L);
                getUserInfoFromHei(activity, channelAdapter, loginUid, loginToken, loginExtra, channelName, subChannelName, false, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        // Recorded as "success" only when the server returned SUCCESS with a
                        // non-empty body; the result is then forwarded unchanged.
                        HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(), userInfoManager.getTempUser().getChannelUid(), subChannelName, TextUtils.isEmpty(result) || resultCode != ResultCode.SUCCESS ? "failed" : "success", "", requestTime);
                        callback.onResult(resultCode, result);
                    }
                });
            }

            @Override
            public void onLogin(String loginToken, String loginUid, String loginExtra) {
                // A normal channel login clears any switch state left by an earlier onSwitch.
                isChannelSwitch = false;
                HeLog.d(TAG + " " + channelName + "渠道登录成功, uid = " + loginUid + ", extra = " + loginExtra);
                long requestTime = HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getBefore(), loginUid, subChannelName, "", "", 0L);
                getUserInfoFromHei(activity, channelAdapter, loginUid, loginToken, loginExtra, channelName, subChannelName, false, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(), userInfoManager.getTempUser().getChannelUid(), subChannelName, TextUtils.isEmpty(result) || resultCode != ResultCode.SUCCESS ? "failed" : "success", "", requestTime);
                        callback.onResult(resultCode, result);
                    }
                });
            }

            // The temp user is marked not logged in whatever the failure. Code 1 from the channel
            // means the user cancelled and becomes CANCEL; every other code becomes FAILED with
            // the channel's text.
            @Override
            public void onFailed(int resultCode, String params) {
                userInfoManager.getTempUser().setLogin(false);
                if (resultCode == 1) {
                    // 用户取消登录
                    HeLog.d(TAG + " 用户取消登录 ... ");
                    callback.onResult(HeSDKNetCallback.ResultCode.CANCEL, params);
                } else {
                    HeLog.e(TAG + " " + channelName + "渠道登录失败! errorCode = " + resultCode + ", msg = " + params);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, params);
                }
            }

            // Anti-addiction limits go straight to the listener and the caller's callback is not
            // invoked, so login's result handler does not run on this path.
            @Override
            public void onLimitNotify(AntiAddictInfo antiAddictInfo) {
                HeLog.d(TAG + " 当前用户命中渠道防沉迷，返回给游戏当前防沉迷信息 ");
                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "limitNotify");
                _listener.onLimitNotify(antiAddictInfo);
            }
        });
    }

    /**
     * The local user cache is cleared before the channel is asked, so local data is gone even if
     * the channel logout later fails or is cancelled.
     */
    public void logout(Activity activity, String _loginChannelName) {
        HeLog.d(TAG + " logout, userId == " + userInfoManager.getUser().getUserID() + ", channelName = " + _loginChannelName);
        userInfoManager.resetAllUserLocalCache(activity);
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);
        // With no adapter for the given name, the logout counts as local only and is reported as
        // success (code 1).
        if (channelAdapter == null) {
            userInfoManager.resetUserCache();
            if (_listener != null) {
                _listener.onLogout(1, "未找到渠道登出接口，本地登出成功");
            }
            return;
        }

        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getBefore(), "", "");
        channelAdapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
            @Override
            public void onResult(int resultCode, int extensionCode, String params) {
                HeLog.d(TAG + " logout channel, callback, status = " + resultCode + ", errorCode = " + extensionCode + ", params = " + params);
                // The code starts at 0 (failure). Channel result 1 gives 1 and also resets the
                // user cache; 2 gives 2 (cancel) and keeps it; any other value stays 0, and its
                // params are recorded in analytics.
                int code = 0;
                switch (resultCode) {
                    case 1:
                        code = 1;
                        userInfoManager.resetUserCache();
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "success");
                        break;
                    case 2:
                        code = 2;
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "cancel");
                        break;
                    default:
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), params, "failed");
                        break;
                }
                // The listener gets the mapped code together with the adapter's params text,
                // whatever the outcome.
                if (_listener != null) {
                    _listener.onLogout(code, params);
                }
            }
        });
    }

    /***
     * 退出登录
     *
     * @param activity
     */
    public void logout(Activity activity) {
        // The local cache is cleared before the channel name is read from the current user (not
        // the temp user), as in the overload above.
        userInfoManager.resetAllUserLocalCache(activity);

        String _loginChannelName = userInfoManager.getUser().getFrom();
        HeLog.d(TAG + " logout, userId == " + userInfoManager.getUser().getUserID() + ", channelName = " + _loginChannelName);
        // Apart from taking the channel from the current user, this follows the same steps and
        // code mapping as logout(Activity, String).
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);
        if (channelAdapter == null) {
            userInfoManager.resetUserCache();
            if (_listener != null) {
                _listener.onLogout(1, "未找到渠道登出接口，本地登出成功");
            }
            return;
        }
        //  @byTrackLog: 埋点：登出渠道
        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getBefore(), "", "");
        channelAdapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
            @Override
            public void onResult(int resultCode, int extensionCode, String params) {
                HeLog.d(TAG + " logout channel, callback, status = " + resultCode + ", errorCode = " + extensionCode + ", params = " + params);
                int code = 0;
                switch (resultCode) {
                    case 1:
                        code = 1;
                        userInfoManager.resetUserCache();
                        //  @byTrackLog: 埋点：登出渠道 成功
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "success");
                        break;
                    case 2:
                        code = 2;
                        //  @byTrackLog: 埋点：登出渠道 取消
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "", "cancel");
                        break;
                    default:
                        //  @byTrackLog: 埋点：登出渠道 失败
                        HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), params, "failed");
                        break;
                }
                if (_listener != null) {
                    _listener.onLogout(code, params);
                }
            }
        });
    }

    /***
     * 登出渠道，清除渠道登录缓存
     *
     * @param activity
     */
    public void logout2(Activity activity) {
        // Uses the temp user's channel, clears only the channel SDK's login state and never
        // notifies the listener.
        String _loginChannelName = userInfoManager.getTempUser().getFrom();// 渠道名称
        HeLog.d(TAG + "   _loginChannelName：" + _loginChannelName);
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(_loginChannelName);
        // When no adapter exists, nothing is recorded and nothing happens.
        if (channelAdapter != null) {
            //  @byTrackLog: 埋点：登出渠道
            HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getBefore(), "clear login cache " + _loginChannelName, "");
            channelAdapter.getAccountAdapter().logout(activity, new ChannelSDKCallback() {
                @Override
                public void onResult(int resultCode, int extensionCode, String params) {
                    HeLog.d(TAG + " logout channel, callback, status = " + resultCode + ", errorCode = " + extensionCode + ", params = " + params);
                    // The after-step is recorded as "success" whatever resultCode the channel
                    // returns.
                    HeSDKAnalyticHelper.getInstance().dcLogout(_loginChannelName, DcStep.LOGOUT_CHANNEL.getAfter(), "clear login cache " + _loginChannelName, "success");
                }
            });
        }
    }

    /***
     * @param activity
     * @param dcLoginCategory 登录类型
     */
    public void loginByGuest(Activity activity, DcLoginCategory dcLoginCategory) {
        // No listener check and no channel adapter: the guest identity is built locally and
        // reported without a server request.
        HeLog.d(TAG + " loginByGuest ");
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());
        String deviceId;
        // In test mode each call makes a new random UUID, so every guest login is a new identity;
        // otherwise the device's Android ID keeps it stable on that device.
        if (HeSDKBaseInfo.getInstance().isTestModule()) {
            deviceId = UUID.randomUUID().toString();
        } else {
            deviceId = UDIDUtils.getAndroidId(activity);
        }
        // The same device id serves as both channel uid and unionid.
        userInfoManager.getTempUser().setChannelUid(deviceId);
        userInfoManager.getTempUser().setUnionid(deviceId);
        userInfoManager.getTempUser().setLogin(true);
        // Marking the temp user as coming from the guest channel lets later code tell this login
        // apart from channel logins.
        userInfoManager.getTempUser().setFrom(HeLoginChannel.guest.name());
        // 设备id参与登录
        onLoginListener(dcLoginCategory, 1, userInfoManager.getTempUser(), "");
    }

    /***
     * 用户邮箱账号登录
     *
     * @param activity
     * @param dcLoginCategory 登录类型
     */
    public void loginByEmail(Activity activity, DcLoginCategory dcLoginCategory) {
        String channelName = userInfoManager.getTempUser().getFrom();
        String subChannelName = userInfoManager.getTempUser().getSubChannelName();
        HeLog.d(TAG + " loginByEmail " + channelName + ", subChannelName = " + subChannelName);
        if (_listener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
            onLoginListener(dcLoginCategory, 0, null, "初始化失败");
            return;
        }

        //If you have logged in, exit directly
        boolean loginSuccess = userInfoManager.checkLocalUserInfo(activity, dcLoginCategory, channelName, subChannelName);
        if (loginSuccess) return;
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());
        // The email UI runs in HeSDKAccountActivity, which receives the scene name and the numeric
        // category code through these extras and reports the result itself.
        Intent intent = new Intent(activity, HeSDKAccountActivity.class);
        intent.putExtra("he_login_type_goscenes", HeLoginChannel.email.name());
        intent.putExtra("he_login_category", dcLoginCategory.getCategory());
        activity.startActivity(intent);
    }

    public void loginByMobile(Activity activity, DcLoginCategory dcLoginCategory) {
        // Only the exact value "true" in the assets config sets the flag; a missing key or any
        // other value leaves it false, which keeps the SMS dialog as the fallback.
        String accountFrom = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_shanyan_no_use_sdk_mobile");
        final boolean noUseSdkMobile = !TextUtils.isEmpty(accountFrom) && accountFrom.equals("true");

        HeLog.d(TAG + " loginByPhoneNum noUseSdkMobile = " + noUseSdkMobile + ", loginChannelName = " + userInfoManager.getTempUser().getFrom() + ", subChannelName = " + userInfoManager.getTempUser().getSubChannelName());
        if (_listener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
            onLoginListener(dcLoginCategory, 0, null, "初始化失败");
            return;
        }

        // For BIND the cache is checked under the OneKey sub-channel name, otherwise under the
        // temp user's channel. The sub-channel argument is OneKey only when the channel checked is
        // OneKey itself, and empty otherwise.
        String originChannelName = HeSDKAnalyticHelper.DcLoginCategory.BIND == dcLoginCategory
                ? HeLoginSubChannel.OneKey.getLowerName()
                : userInfoManager.getTempUser().getFrom();
        boolean loginSuccess = userInfoManager.checkLocalUserInfo(activity, dcLoginCategory,
                originChannelName,
                Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), originChannelName) ? HeLoginSubChannel.OneKey.getLowerName() : "");
        if (loginSuccess) return;

        // Switches the temp user to the mobile channel before the adapter lookup, so the adapter
        // and names read below belong to the mobile channel.
        userInfoManager.setShanYanChannel(HeLoginChannel.mobile.name());
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(userInfoManager.getTempUser().getFrom());
        final String _loginChannelName = userInfoManager.getTempUser().getFrom();
        final String _subLoginChannelName = userInfoManager.getTempUser().getSubChannelName();
        // Fallbacks when the mobile adapter is missing or reports login unavailable: a OneKey
        // origin opens the passport dialog (mobile on the CN server node, email elsewhere).
        // Otherwise the flow fails when the flag is set and opens the SMS-code dialog when it is
        // not.
        if (channelAdapter == null || !channelAdapter.getAccountAdapter().isLoginAvailable()) {
            if (Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), originChannelName)) {
                HeLoginChannel loginChannel = HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN ? HeLoginChannel.mobile : HeLoginChannel.email;
                goPassport(activity, loginChannel.name(), dcLoginCategory);
            } else {
                if (noUseSdkMobile) {
                    HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "");
                    onLoginListener(dcLoginCategory, 0, null, "");
                } else {
                    userInfoManager.initTempUser(HeLoginChannel.mobile.name());
                    loginMobileDialog(activity, dcLoginCategory);
                }
            }
            return;
        }

        AccountAdapterBase channelAccountAdapter = channelAdapter.getAccountAdapter();
        // Before-steps are recorded only once the channel SDK path is chosen; the fallbacks above
        // record their own steps.
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());
        // Always a plain login: the switch flag is false whatever the category.
        channelAccountAdapter.login(activity, false, _loginChannelName, new ChannelSDKLoginCallback() {
            @Override
            public void onSwitch(String loginToken, String loginUid, String loginExtra) {
            }

            @Override
            public void onLogin(String loginToken, String loginUid, String loginExtra) {
                HeLog.d(TAG + " " + _loginChannelName + "_" + _subLoginChannelName + "渠道登录成功, uid = " + loginUid + ", extra = " + loginExtra);
                long requestTime = HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getBefore(), loginUid, _subLoginChannelName, "", "", 0L);
                getUserInfoFromHei(activity, channelAdapter, loginUid, loginToken, loginExtra, _loginChannelName, _subLoginChannelName, false, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String result) {
                        UIUtils.hideLoadingDialog(activity);
                        // A non-SUCCESS code or an empty body counts as failure and reports code 0
                        // with a null message.
                        if (TextUtils.isEmpty(result) || resultCode != ResultCode.SUCCESS) {
                            HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(), userInfoManager.getTempUser().getChannelUid(), _subLoginChannelName, "failed", "", requestTime);
                            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "");
                            onLoginListener(dcLoginCategory, 0, null, null);
                        } else {
                            HeSDKAccountDcHelper.dcLoginRequest(dcLoginCategory, DcStep.LOGIN_CONFIRM.getAfter(), userInfoManager.getTempUser().getChannelUid(), HeLoginSubChannel.ShanYan.getLowerName(), "success", "", requestTime);
                            // The server's result string is passed in the channelUid position with
                            // an empty unionid; for non-BIND categories loginSuccess stores it as
                            // the user info, the same way login does.
                            loginSuccess(activity, result, "", dcLoginCategory);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int resultCode, String params) {
                userInfoManager.getTempUser().setLogin(false);
                if (resultCode == 1) {
                    // 用户取消登录
                    HeLog.d(TAG + " 用户取消登录 ... ");
                    loginCancel(dcLoginCategory);
                } else {
                    if ("switch issue".equals(params)) {
                        goIssue(activity);
                    } else {
                        // 失败
                        HeLog.e(TAG + " 手机号一键登录失败或切换其他登录方式：" + params);
                        if (Objects.equals(HeLoginSubChannel.OneKey.getLowerName(), originChannelName)) {
                            parsePassportResult(params, activity, dcLoginCategory);
                        } else {
                            if (noUseSdkMobile) {
                                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", params);
                                onLoginListener(dcLoginCategory, 0, null, params);
                            } else {
                                //  @byTrackLog: 埋点：渠道登录失败
                                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", params);
                                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getAfter(), "failed", params);
                                // The temp user is reset to the mobile channel, and a fresh LOGIN
                                // / LOGIN_CHANNEL pair is opened for the SMS attempt after the
                                // failed pair has been closed.
                                userInfoManager.initTempUser(HeLoginChannel.mobile.name());
                                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getBefore());
                                HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getBefore());
                                loginMobileDialog(activity, dcLoginCategory);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLimitNotify(AntiAddictInfo antiAddictInfo) {
            }
        });
    }

    /**
     * Reads the one-key failure params as a JSON object. Anything that does not parse, lacks
     * "mode":"switch" or lacks "loginType" counts as a failure and opens the mobile passport
     * dialog.
     */
    private void parsePassportResult(String params, Activity activity, DcLoginCategory dcLoginCategory) {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        Map<String, Object> shanyanInfo = (Map<String, Object>) JsonUtils.fromJson(params, type);
        if (shanyanInfo == null || !shanyanInfo.containsKey("mode") || !"switch".equals(shanyanInfo.get("mode")) || !shanyanInfo.containsKey("loginType")) {
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", params);
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getAfter(), "failed", params);
            goPassport(activity, HeLoginChannel.mobile.name(), dcLoginCategory);
        } else {
            // 切换方式登录(手机验证码登录 或 其他方式登录)
            String loginType = (String) shanyanInfo.get("loginType");
            boolean isPrivacy;
            // A missing or null "privacy_checked" means false; a present value must be a JSON
            // boolean for the cast to work.
            if (shanyanInfo.containsKey("privacy_checked") && shanyanInfo.get("privacy_checked") != null) {
                isPrivacy = (boolean) shanyanInfo.get("privacy_checked");
            } else {
                isPrivacy = false;
            }

            //记录原来的一键登录时的协议是否勾选
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "shanyan click " + loginType);
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN.getAfter(), "success", "shanyan click onekey" + loginType);

            // goPassport handles only "mobile" and "email". Any other loginType is stored as the
            // bind channel name (BIND) or as the temp user's channel, and the full login flow is
            // restarted with it.
            if (!goPassport(activity, loginType, dcLoginCategory, HeLoginSubChannel.ShanYan.getLowerName(), isPrivacy)) {
                if (dcLoginCategory == DcLoginCategory.BIND) {
                    HeSDKBuilder.getInstance().setBindChannelName(loginType);
                } else {
                    userInfoManager.setShanYanChannel(loginType);
                }
                login(activity, dcLoginCategory);
            }

        }
    }

    private boolean goPassport(Activity activity, String loginType, DcLoginCategory dcLoginCategory) {
        // Shortcut with an empty sub-channel and the privacy box unticked.
        return goPassport(activity, loginType, dcLoginCategory, "", false);
    }

    //"mobile","email"
    private boolean goPassport(Activity activity, String loginType, DcLoginCategory dcLoginCategory, String subChannelName, boolean isPrivacy) {
        if (Objects.equals(HeLoginChannel.mobile.name(), loginType) || Objects.equals(HeLoginChannel.email.name(), loginType)) {
            if (dcLoginCategory == DcLoginCategory.BIND) {
                HeSDKBuilder.getInstance().setBindChannelName(loginType);
            } else {
                userInfoManager.setPassportChannel(loginType);
            }
            // 显示通行证登录界面
            HePassportDialogFragment.showPassportLoginDialog((AppCompatActivity) activity, loginType, dcLoginCategory, subChannelName, isPrivacy);
            return true;
        }
        return false;
    }

    /**
     * Opens the community issue page. The app id comes from the assets config under a key chosen
     * by server node (CN or overseas), and the Android ID, session UUID and the temp user's
     * channel are passed as context.
     */
    private void goIssue(Activity activity) {
        // 跳转社区问题反馈
        HeSDKCommunityHelper.goHeCommunity(activity,
                PropertiesUtils.getInstance().getBasicConfigValueFromAssets(
                        activity,
                        HeSDKBuilder.getInstance().getDCServerNode() == DcServerNode.CN ? "gsp_android_community_appid" : "gsp_android_community_oversea_appid"),
                "",
                "",
                "",
                "",
                UDIDUtils.getAndroidId(activity),
                "0",
                "0",
                "", "", "0",
                userInfoManager.getTempUser().getFrom(),
                "",
                HeSDKBuilder.getInstance().getDcPlatform(),
                UDIDUtils.getAndroidId(activity),
                GspMetaInfo.getInstance().getSessionUuid(),
                false,
                true,
                false,
                "issue");
    }

    /***
     * 提供弹出手机验证码登录ui
     *
     * @param activity
     * @param dcLoginCategory 登录类型
     */
    public void loginMobileDialog(Activity activity, DcLoginCategory dcLoginCategory) {
        // Binding the mobile channel is refused with code 4 when the current user already logged
        // in through mobile, since that would bind the account to itself.
        String originChannelName = HeLoginChannel.mobile.name();
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == dcLoginCategory && Objects.equals(originChannelName, userInfoManager.getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            onLoginListener(HeSDKAnalyticHelper.DcLoginCategory.BIND, 4, null, "不可绑定当前登录账号");
            return;
        }

        // @byTrackLog: 埋点：登录及渠道登录开始
        HeSDKAnalyticHelper.getInstance().dcLogin(dcLoginCategory, userInfoManager.getTempUser().getFrom(), userInfoManager.getTempUser().getSubChannelName(), DcStep.LOGIN.getBefore(), "", "", "", false, HeSDKBuilder.getInstance().getLogIndex());
        HeSDKAnalyticHelper.getInstance().dcLogin(dcLoginCategory, userInfoManager.getTempUser().getFrom(), userInfoManager.getTempUser().getSubChannelName(), DcStep.LOGIN_CHANNEL.getBefore(), "", "", "", false, HeSDKBuilder.getInstance().getLogIndex());
        MobileLoginDialog dialog = new MobileLoginDialog(activity);
        // Back presses do not close the dialog, so it can end only through the close button
        // (loginCancel) or the confirm button (loginSuccess), and each path reports a result.
        dialog.setCancelable(false);
        dialog.setDcLoginCategory(dcLoginCategory);
        dialog.setOnCancelClickListener(new MobileLoginDialog.onCancelClickListener() {
            @Override
            public void onCloseClick() {
                HeLog.d(TAG + " loginByPhoneNum cancel");
                dialog.cancel();
                loginCancel(dcLoginCategory);
            }
        });

        dialog.setOnConfirmclickListener(new MobileLoginDialog.onConfrimClickListener() {
            @Override
            public void onConfrimClick(String channelUid, String unionid) {
                dialog.cancel();
                // The dialog passes the entered channel uid and unionid straight to loginSuccess
                // under the same category.
                loginSuccess(activity, channelUid, unionid, dcLoginCategory);
            }
        });
        dialog.show();
    }

    // 未完成的登录或实名流程按取消处理
    public void resumeLogin() {
        if (HeSDKBuilder.getInstance().isResumeLogin()) {
            loginCancel(DcLoginCategory.LOGIN);
        }
        if (HeSDKBuilder.getInstance().isResumeName()) {
            // A pending real-name step is cancelled with empty values and the code string "-1".
            HeSDKCubeHelper.getInstance().onNameCancel("", "", "-1");
        }
    }

    public void loginCancel(DcLoginCategory dcLoginCategory) {
        HeLog.d(TAG + "登录取消");
        // A cancelled bind is recorded against the current user's channel and the builder's bind
        // channel, then reported as code 2 through onBindAccount, not through the login callbacks.
        if (dcLoginCategory == DcLoginCategory.BIND) {
            HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeSDKBuilder.getInstance().getBindChannelName(),
                    userInfoManager.getTempUser().getChannelUid(), "", DcStep.LOGIN_CHANNEL.getAfter(), "绑定取消", "cancel");
            if (_listener != null) {
                _listener.onBindAccount(2, "绑定取消", null);
            }
            return;
        }

        //  @byTrackLog: 埋点：渠道登录失败
        HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "failed", "user cancel");
        // Other categories close LOGIN_CHANNEL as failed with "user cancel" and report code 2
        // through the non-switch dispatch.
        onLoginListener(dcLoginCategory, 2, null, "登录取消");
    }

    /***
     * mobile 验证码登录成功
     *
     * @param activity
     * @param channelUid
     * @param unionid
     */
    public void loginSuccess(Context activity, String channelUid, String unionid, DcLoginCategory dcLoginCategory) {
        // For BIND, the UserInfo comes from the manager for this channel uid and is given the
        // unionid and a display name derived from it by replacePhoneNum, then returned through
        // onBindAccount with code 1.
        if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            UserInfo info = userInfoManager.getUserInfo(channelUid);
            info.setUnionid(unionid);
            info.setChannelUserName(CommonUtils.replacePhoneNum(unionid, true));
            HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeSDKBuilder.getInstance().getBindChannelName(), userInfoManager.getTempUser().getChannelUid(),
                    info.getChannelUid(), DcStep.LOGIN_CHANNEL.getAfter(), "绑定成功", "success");
            _listener.onBindAccount(1, "success", info);
        } else {
            // For other categories the channelUid argument is saved as the user info for the temp
            // user's channel, and the temp user is reported with code 1.
            userInfoManager.saveUserInfo(activity, userInfoManager.getTempUser().getFrom(), channelUid);
            HeSDKAccountDcHelper.dcLoginStep(dcLoginCategory, DcStep.LOGIN_CHANNEL.getAfter(), "success", "");
            onLoginListener(dcLoginCategory, 1, userInfoManager.getTempUser(), "");
        }
    }

    /***
     * 获取手机验证码
     *
     * @param activity
     * @param channelUid
     */
    public void sendSms(Activity activity, String channelUid) {
        // The loading dialog shown here is hidden first thing in the response callback, on every
        // outcome.
        UIUtils.showLoadingDialog(activity);
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("channelUid", channelUid);
        parameter.add("ip", NetworkUtils.getIpAddress(activity));
        // The request is tagged as a bind ("source" = "bind"), and the caller's IP address is sent
        // with it.
        parameter.add("source", "bind");
        // Returns the request time that the matching after-step takes, so the two records pair up.
        long requestTime = HeSDKAccountDcHelper.dcBind(DcStep.GET_CID_CODE.getBefore(), "", "", channelUid, HeLoginChannel.mobile.name(), 0L);
        HeSDKUserCenterHelper.getInstance().sendCodeByCid(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String result) {
                // 隐藏loading
                UIUtils.hideLoadingDialog(activity);
                // Any non-SUCCESS code reports OnFetchMobileCode with code 0 and zero cooldown and
                // length.
                if (resultCode != ResultCode.SUCCESS) {
                    HeLog.e(TAG + "绑定账号 获取验证码失败 " + result);
                    HeSDKAccountDcHelper.dcBind(DcStep.GET_CID_CODE.getAfter(), "failed", result, channelUid, HeLoginChannel.mobile.name(), requestTime);
                    if (_listener != null) {
                        _listener.OnFetchMobileCode(0, "获取验证码失败", 0, 0);
                    }
                    return;
                }
                HeLog.d(TAG + "绑定账号 获取验证码成功");
                HeSDKAccountDcHelper.dcBind(DcStep.GET_CID_CODE.getAfter(), "success", "", channelUid, HeLoginChannel.mobile.name(), requestTime);
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt yields 0 for a missing key. A body
                    // {"codeLength":6,"coolDownSeconds":60} becomes OnFetchMobileCode(1, "", 60,
                    // 6): cooldown comes before length.
                    int codeLength = json.optInt("codeLength");
                    int coolDownSeconds = json.optInt("coolDownSeconds");
                    if (_listener != null) {
                        _listener.OnFetchMobileCode(1, "", coolDownSeconds, codeLength);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (_listener != null) {
                        _listener.OnFetchMobileCode(0, "获取验证码解析异常", 0, 0);
                    }
                }
            }
        });
    }

    /***
     * 校验手机验证码
     *
     * @param activity
     * @param channelUid
     * @param smsCode
     */
    public void valuateSms(Activity activity, String channelUid, String smsCode) {
        // Same parameter set as sendSms, with the entered code added and no IP or source.
        UIUtils.showLoadingDialog(activity);
        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("channelUid", channelUid);
        parameter.add("code", smsCode);
        long requestTime = HeSDKAccountDcHelper.dcBind(DcStep.BIND_CID.getBefore(), "", "", channelUid, HeLoginChannel.mobile.name(), 0L);
        HeSDKUserCenterHelper.getInstance().validCodeByCid(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String result) {
                // 隐藏loading
                UIUtils.hideLoadingDialog(activity);
                // On failure a short toast with the he_login_failed string is shown, and code 0 is
                // reported through onBindAccount.
                if (resultCode != ResultCode.SUCCESS) {
                    HeLog.d(TAG + "验证码校验失败，账号绑定失败");
                    HeSDKAccountDcHelper.dcBind(DcStep.BIND_CID.getAfter(), "failed", result, channelUid, HeLoginChannel.mobile.name(), requestTime);
                    Toast.makeText(activity, RR.stringTo(activity, "he_login_failed"), Toast.LENGTH_SHORT).show();
                    _listener.onBindAccount(0, "验证码校验失败，无法完成绑定", null);
                    return;
                }
                HeLog.d(TAG + "账号绑定成功");
                HeSDKAccountDcHelper.dcBind(DcStep.BIND_CID.getAfter(), "success", "", channelUid, HeLoginChannel.mobile.name(), requestTime);
                // An empty success body reports no bind result from here; otherwise channelUid and
                // unionid are read with optString, which yields "" for a missing key.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String id = json.optString("channelUid");
                        String unionid = json.optString("unionid");
                        UserInfo info = new UserInfo();
                        info.setChannelUid(id);
                        info.setUnionid(unionid);
                        // The display name is derived from the unionid, the same way loginSuccess
                        // does it for binds.
                        info.setChannelUserName(CommonUtils.replacePhoneNum(unionid, true));
                        _listener.onBindAccount(1, "", info);
                    } catch (Exception e) {
                        HeLog.e(TAG, "解析ChannelUid发生异常:", e);
                        _listener.onBindAccount(0, "解析发生异常", null);
                    }
                }
            }
        });
    }

    /***
     * 获取用户登录信息
     *
     * @param activity
     * @param channelAdapter
     * @param channelUid     用户id,渠道参数
     * @param channelToken   渠道Token
     * @param extraParams    渠道参数(联运参数)
     * @param channelName    渠道名称
     * @param isSwitch       是否多账号切换
     * @param callback
     */
    public void getUserInfoFromHei(Activity activity, ChannelAdapterBase channelAdapter, String channelUid, String channelToken, String extraParams, String channelName, boolean isSwitch, HeSDKNetCallback callback) {
        // Public entry without a sub-channel; the request then carries an empty subChannelName.
        getUserInfoFromHei(activity, channelAdapter, channelUid, channelToken, extraParams, channelName, "", isSwitch, callback);
    }

    private void getUserInfoFromHei(Activity activity, ChannelAdapterBase channelAdapter, String channelUid, String channelToken, String extraParams, String channelName, String subChannelName, boolean isSwitch, HeSDKNetCallback callback) {
        // 渠道uid,token,ext参数等信息发到hei服务器后验证
        Parameter parameter = new Parameter();
        // channelAppId and extraParams are sent only when non-empty; every other field is always
        // added, even when empty.
        String channelAppId = channelAdapter.getAccountAdapter().getChannelAppId();
        if (!TextUtils.isEmpty(channelAppId)) {
            parameter.add("channelAppId", channelAppId);
        }
        if (!TextUtils.isEmpty(extraParams)) {
            parameter.add("extraParams", extraParams);
        }
        parameter.add("channelUid", channelUid);
        parameter.add("channelToken", channelToken);
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", channelName);
        parameter.add("subChannelName", subChannelName);
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        // Device model and brand go along with the server node so the user center sees which
        // client is logging in.
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        parameter.add("deviceModel", SysUtils.getPhoneVersion());
        parameter.add("deviceBrand", SysUtils.getPhoneBrand());
        // The loading dialog is shown here and left for the callers' handlers to hide; the result
        // reaches the callback unchanged.
        UIUtils.showLoadingDialog(activity);
        HeSDKUserCenterHelper.getInstance().loginUserCenter(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
    }

    /**
     * The switch flag takes precedence: when set, onSwitchAccount is called whatever the category.
     * Otherwise SWITCH goes to onSwitchSDKAccount, BIND to onBindAccount (message before info),
     * and everything else to onLogin. For example, a channel onSwitch during a LOGIN-category
     * login reaches onSwitchAccount.
     */
    private void onLoginListener(DcLoginCategory dcLoginCategory, boolean isSwitch, int code, UserInfo info, String message) {
        if (_listener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            return;
        }
        if (isSwitch) {
            _listener.onSwitchAccount(code, info, message);
        } else {
            if (DcLoginCategory.SWITCH == dcLoginCategory) {
                _listener.onSwitchSDKAccount(code, info, message);
            } else if (HeSDKAnalyticHelper.DcLoginCategory.BIND == dcLoginCategory) {
                _listener.onBindAccount(code, message, info);
            } else {
                _listener.onLogin(code, info, message);
            }
        }
    }

    /**
     * Public form that always uses the non-switch dispatch, so only the category selects the
     * callback.
     */
    public void onLoginListener(DcLoginCategory dcLoginCategory, int code, UserInfo info, String message) {
        onLoginListener(dcLoginCategory, false, code, info, message);
    }

    /**
     * Loaded only when getInstance first reads INSTANCE, which delays building the singleton until
     * then.
     */
    private static class HeSDKAccountHelperHolder {
        private static final HeSDKAccountHelper INSTANCE = new HeSDKAccountHelper();
    }

}
