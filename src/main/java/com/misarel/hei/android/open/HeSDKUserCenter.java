package com.misarel.hei.android.open;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKVerifiedCallback;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.account.HeSDKAccountBindHelper;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSdkVerifiedCallBack;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.HeLog;

/**
 * HE 游戏SDK用户中心接口类，管理用户的登陆、登出。用户相关的调用接口。<br>
 * <b>HE</b> SDK user center interface class. Manage user login, logout. User related API calls.
 */
public class HeSDKUserCenter {
    private static final String TAG = "[HeSDKUserCenter] ";
    private static final HeSDKAccountHelper helper = HeSDKAccountHelper.getInstance();
    private static final HeSDKCubeHelper cubeHelper = HeSDKCubeHelper.getInstance();
    private static final HeSDKAccountBindHelper bindHelper =HeSDKAccountBindHelper.getInstance();
    /**
     * 用户信息管理类实例。使用单例模式
     */

    private static final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance();

    /**
     * 设置账户管理相关的监听。包含登录、账户切换、登出的监听。<br>
     * Set account management related listeners. Listening for login, account switching, and logout.
     * @param listener object
     */
    public static void setListener(HeSDKAccountListener listener) {
        HeLog.d(TAG + "The setListener method is called ...");
        helper.setAccountListener(listener);
        cubeHelper.setAccountListener(listener);
        bindHelper.setAccountListener(listener);
    }

    /**
     * 用户登录接口。<br/>
     * HE user login interface.<br/>
     *
     * @param activity requires the Activity context object
     * @param loginType select login way. Description as follows：<br/>
     *                  <b>"mobile"</b> / <b>"onekey"</b> Login using mobile numbers.<br/>
     *                  <b>"email"</b> Login using email.<br/>
     *                  <b>"guest"</b> Guest Login.<br/>
     *                  Any other value uses the default login.<br/>
     */
    public static void login(Activity activity, String loginType) {
        HeLog.d(TAG + "The login method is called, login type: " + loginType);

        HeSDKAnalyticHelper.DcLoginCategory loginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
        HeSDKUserInfoManager.getInstance().initTempUser(loginType);

        switch (loginType) {
            case "mobile":
            case "onekey":
                helper.loginByMobile(activity, loginCategory);
                break;
            case "email":
                helper.loginByEmail(activity, loginCategory);
                break;
            case "guest":
                helper.loginByGuest(activity, loginCategory);
                break;
            default:
                helper.login(activity, loginCategory);
        }
    }

    /**
     * 绑定账号。<br><br>
     * accountType 为 <b>HeLoginChannel.mobile.name()</b> 时绑定手机号，
     * 为 <b>HeLoginChannel.email.name()</b> 时绑定邮箱，其他值按该渠道绑定。<br>
     *
     * @param activity 上下文对象
     * @param accountType 绑定账号类型
     */
    public static void bindAccount(Activity activity, String accountType) {
        HeLog.d(TAG + "The bindAccount method is called, login type: " + accountType);
        if (HeLoginChannel.mobile.name().equals(accountType)) {
            HeSDKAccountBindHelper.getInstance().bindMobile(activity);
        } else if (HeLoginChannel.email.name().equals(accountType)) {
            HeSDKAccountBindHelper.getInstance().bindByEmail(activity);
        }else {
            HeSDKAccountBindHelper.getInstance().bindAccount(activity,accountType);
        }
    }

    /**
     * 绑定邮箱账号。<br>
     * @param activity 上下文对象
     * @param accountType 绑定账号类型
     */
    public static void bindEmailAccount(Activity activity, String accountType) {
        HeLog.d(TAG + "The bindEmailAccount method is called, login type: " + accountType);
        HeSDKAccountBindHelper.getInstance().bindByEmail(activity, accountType);
    }

    /**
     * 检查游戏用户是否已登录。<br/>
     * @return boolean is the user login
     */
    public static boolean isLogin() {
        HeLog.d(TAG + "The isLogin method is called ...");
        return HeSDKUserInfoManager.getInstance().getUser().isLogin();
    }

    /**
     * 账号切换接口。<br/>
     * <b>HE</b> change account interface.<br/>
     * @param activity requires the Activity context object
     * @param loginType Switch account to login method. Description as follows：<br/>
     *                  <b>"mobile"</b> / <b>"onekey"</b> Login using mobile numbers.<br/>
     *                  <b>"email"</b> Login using email.<br/>
     *                  <b>"guest"</b> Guest Login.<br/>
     *                  Any other value uses the default login.<br/>
     */
    public static void switchAccount(Activity activity, String loginType) {
        HeLog.d(TAG + "The changeAccount method is called, login type: " + loginType);
        HeSDKUserInfoManager.getInstance().initTempUser(loginType);
        HeSDKAnalyticHelper.DcLoginCategory loginCategory = HeSDKAnalyticHelper.DcLoginCategory.SWITCH;
        switch (loginType) {
            case "mobile":
            case "onekey":
                helper.loginByMobile(activity,loginCategory);
                break;
            case "email":
                helper.loginByEmail(activity,loginCategory);
                break;
            case "guest":
                helper.loginByGuest(activity,loginCategory);
                break;
            default:
                helper.login(activity,loginCategory);
        }
    }

    /**
     * 按渠道登出
     * @param activity 上下文对象
     * @param channel 渠道
     */
    public static void logout(Activity activity,String channel){
        HeLog.d(TAG + "The logout method is called ..." +channel);
        helper.logout(activity,channel);
    }

    /**
     * <b>HE</b> SDK 用户登出接口。<br/>
     * @param activity requires the Activity context object
     */
    public static void logout(Activity activity) {
        HeLog.d(TAG + "The logout method is called ...");
        helper.logout(activity);
    }

    /**
     * 提交用户信息。<br/>
     * @param activity 上下文对象
     * @param userInfo 提交得用户信息
     */
    public static void submitUserInfo(Activity activity, UserInfo userInfo) {
        HeLog.d(TAG + "The sumbitUser method is called, the user information: " + (userInfo == null ? "" : userInfo.toJson()));
        userInfoManager.submitUser(activity, userInfo);
    }

    /**
     * 获取实名认证信息
     * @param activity 上下文对象
     * @param hasPayLimit 传给认证流程的支付限制标志
     * @param callback ChannelSDKVerifiedCallback
     * @param heVerifyCallback HeSdkVerifiedCallBack
     */
    public static void getVerifiedInfo(final Activity activity, boolean hasPayLimit, ChannelSDKVerifiedCallback callback, HeSdkVerifiedCallBack heVerifyCallback){
        HeLog.d(TAG + "The getVerifiedInfo ");
        HeSDKCubeHelper.getInstance().getVerifiedInfo(activity,hasPayLimit,callback,heVerifyCallback);
    }
    public static void reportAntiAddictExecute() {
        HeLog.d(TAG + "The reportAntiAddictExecute ");
        HeSDKCubeHelper.getInstance().reportAntiAddictExecute();

    }

    /**
     * 获取用户账号信息。<br/>
     * @return UserInfo
     * @see UserInfo
     * @see #login(Activity, String)
     */
    public static UserInfo getUser() {
        UserInfo userInfo = HeSDKUserInfoManager.getInstance().getUser();
        HeLog.d(TAG + "The getUser method is called, the user information: " + (userInfo == null ? "" : userInfo.toJson()));
        return userInfo;
    }


}
