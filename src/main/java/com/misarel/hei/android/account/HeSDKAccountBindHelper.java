/*
 * Binds another sign-in method to the account that is currently logged in, and reports each
 * outcome to the single listener set through setAccountListener. Each entry point first reads the
 * current user from HeSDKUserInfoManager. It then starts a channel SDK login, a user-center
 * request, or hands over to the account activity or account helper, recording analytics events
 * before and after each step. bindAccount and the deprecated bindMobile report through
 * onBindAccount with these codes: 1 success with a UserInfo, 0 failure, 2 cancelled, 3 not logged
 * in, 4 same channel as the current login. bindByEmail reports only its failures through
 * onBindAccount, and the deprecated SMS request reports through OnFetchMobileCode instead.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.callback.ChannelSDKUserDetialCallback;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.account.HeSDKAccountActivity;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.util.Objects;

import org.json.JSONObject;

public class HeSDKAccountBindHelper {

    private static final String TAG = "[HeSDKAccountBindHelper] ";
    /**
     * The manager reference is taken once, but getUser() is called again at every use, so each
     * check and analytics event reads the user as it is at that moment.
     */
    private final HeSDKUserInfoManager userInfoManager = HeSDKUserInfoManager.getInstance();

    /**
     * Only one listener is held, and each setAccountListener call replaces it. While it is null,
     * every result is dropped after a warning is logged.
     */
    private HeSDKAccountListener _accountListener;

    /**
     * The constructor is private, so the holder class below creates the only instance.
     */
    private HeSDKAccountBindHelper() {

    }

    /**
     * 单例
     */
    public static HeSDKAccountBindHelper getInstance() {
        return HeSDKAccountBindHelper.HeSDKAccountBindHelperHolder.INSTANCE;
    }


    /**
     * 静态内部类，首次调用getInstance时由JVM类加载机制完成实例化
     */
    private static class HeSDKAccountBindHelperHolder {
        private static final HeSDKAccountBindHelper INSTANCE = new HeSDKAccountBindHelper();
    }

    /**
     * 设置账号回调
     */
    public void setAccountListener(HeSDKAccountListener _listener) {
        // Passing null turns callbacks off; later results are then only logged as warnings.
        this._accountListener = _listener;
    }

    /**
     * 渠道SDK账号绑定方法
     *
     * @param activity    用于登录的渠道SDK页面的activity
     * @param channelName 哪个渠道
     */
    public void  bindAccount(final Activity activity, final String channelName) {

        // Objects.equals tolerates nulls, so a null channelName with a null current "from" also
        // counts as the same channel and yields code 4. This check runs before the login check, so
        // it takes priority.
        if (Objects.equals(channelName, userInfoManager.getUser().getFrom())) {          // 如果绑定的渠道和当前登录的账号是一样,没必要绑定，走绑定失败

            HeLog.d(TAG + "不能绑定当前登录的账号");
            onBindListener(4, "不可绑定当前登录账号", null);
            return;
        }

        // An empty or null channel uid means nobody is logged in, which gives code 3. Nothing is
        // bound without a current account.
        if (TextUtils.isEmpty(userInfoManager.getUser().getChannelUid())) {
            HeLog.e(TAG + "当前设备未登录");
            onBindListener(3, "当前设备未登录", null);
            return;
        }

        // The start event is recorded before the adapter lookup, so an unknown channel still logs
        // a start followed by a code-0 failure.
        HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), channelName, userInfoManager.getUser().getChannelUid(), "", "login_channel_start", "start", "");


        // The adapter is looked up by channel name; a name with no registered adapter fails with
        // code 0.
        final ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (channelAdapter == null) {
            HeLog.e(TAG + "绑定信息异常 loginType：" + userInfoManager.getUser().getFrom() + " bindType:" + channelName);
            onBindListener(0, "绑定信息异常", null);
            return;
        }

        final AccountAdapterBase accountAdapter = channelAdapter.getAccountAdapter();
        if (accountAdapter != null) {
            accountAdapter.login(activity, false, channelName, new ChannelSDKLoginCallback() {

                @Override
                public void onLogin(String loginToken, String loginUid, final String loginExtra) {


                    HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), channelName, userInfoManager.getUser().getChannelUid(), "", "login_channel_end", "end", "success");

                    // The channel credentials from the login callback are sent to the server,
                    // together with the adapter and channel name. The server's answer becomes the
                    // UserInfo that the bind result carries.
                    HeSDKAccountHelper.getInstance().getUserInfoFromHei(activity, channelAdapter, loginUid, loginToken, loginExtra, channelName, true, new HeSDKNetCallback() {
                        @Override
                        public void onResult(ResultCode resultCode, String result) {


                            // The loading dialog is hidden before any branch runs, so it is
                            // dismissed on success, failure and parse errors alike.
                            UIUtils.hideLoadingDialog(activity);

                            // An empty body fails even when the result code is SUCCESS.
                            if (TextUtils.isEmpty(result) || resultCode != ResultCode.SUCCESS) {

                                onBindListener(0, "绑定出现异常", null);
                                return;

                            }
                            try {
                                // optString returns "" for absent keys, so a response missing,
                                // say, "headImgUrl" still builds a UserInfo with an empty avatar.
                                // Only malformed JSON reaches the catch below. The keys "unionid",
                                // "nickname" and "headImgUrl" map onto differently named setters.
                                JSONObject dataObj = new JSONObject(result);
                                String channelUid = dataObj.optString("channelUid");
                                String channelToken = dataObj.optString("channelToken");
                                String unionId = dataObj.optString("unionid");
                                String nickName = dataObj.optString("nickname");
                                String avatar = dataObj.optString("headImgUrl");
                                String heiToken = dataObj.optString("heiToken");
                                UserInfo userInfo = new UserInfo();
                                userInfo.setChannelUid(channelUid);
                                userInfo.setChannelToken(channelToken);
                                userInfo.setUnionid(unionId);
                                userInfo.setChannelUserName(nickName);
                                userInfo.setHeadimgurl(avatar);
                                userInfo.setHeiToken(heiToken);
                                // The final listener call is made by getUserDetailInfoForBind, not
                                // here.
                                getUserDetailInfoForBind(activity, channelName, accountAdapter, userInfo);

                            } catch (Exception e) {
                                e.printStackTrace();
                                onBindListener(0, "绑定出现异常", null);
                            }
                        }
                    });
                }

                @Override
                public void onSwitch(String loginToken, String loginUid, String loginExtra) {
                }

                @Override
                public void onFailed(int level, String msg) {
                    // Level 1 is treated as a user cancel and reported as code 2. Any other level
                    // is code 0, with the SDK message appended; for example, level 3 with
                    // "timeout" gives "绑定失败timeout".
                    if (level == 1) {
                        HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), channelName, userInfoManager.getUser().getChannelUid(), "", "login_channel_end", "绑定取消" + msg, "failed");
                        onBindListener(2, "绑定取消", null);
                    } else {
                        HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), channelName, userInfoManager.getUser().getChannelUid(), "", "login_channel_end", "绑定失败" + msg, "failed");
                        onBindListener(0, "绑定失败" + msg, null);
                    }

                }

                @Override
                public void onLimitNotify(AntiAddictInfo antiAddictInfo) {

                }
            });
        }
    }


    /**
     * 获取用户详情 绑定用
     */
    private void getUserDetailInfoForBind(final Activity activity, final String loginWay, final AccountAdapterBase accountAdapter, final UserInfo userInfo) {

        // loginWay is the channel being bound, passed on from bindAccount. The confirm-step start
        // event is logged whichever branch follows.
        HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), loginWay, userInfoManager.getUser().getChannelUid(), "", DcStep.LOGIN_CONFIRM.getBefore(), "start", "");

        // Adapters that need detail info fill in the user through their own call. The rest return
        // the server-built UserInfo unchanged.
        if (accountAdapter.needGetDetialInfo()) {
            accountAdapter.getUserDetialInfo(activity, userInfo, new ChannelSDKUserDetialCallback() {
                @Override
                public void onSuccess(UserInfo newUserInfo) {
                    HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), loginWay, userInfoManager.getUser().getChannelUid(), "", DcStep.LOGIN_CONFIRM.getAfter(), "", "success");


                    // The result carries the UserInfo the adapter returns, not the one passed in.
                    onBindListener(1, "", newUserInfo);
                }

                @Override
                public void onFailed(String msg) {
                    HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), loginWay, userInfoManager.getUser().getChannelUid(), "", DcStep.LOGIN_CONFIRM.getAfter(), "confirm failed ：" + msg, "failed");


                    // A failed detail fetch becomes code 0 even though the channel login and
                    // server exchange succeeded.
                    onBindListener(0, "绑定失败，获取用户信息失败", null);
                }
            });

        } else {

            HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), loginWay, userInfoManager.getUser().getChannelUid(), "", DcStep.LOGIN_CONFIRM.getAfter(), "", "success");

            onBindListener(1, "", userInfo);
        }

    }


    /**
     * 使用邮箱绑定
     */
    public void bindByEmail(Activity activity) {
        HeLog.d(TAG + " bindByEmail ");

        // Opens the account activity on the email scene, tagged with the BIND category. No
        // listener call is made here; the activity handles the rest.
        Intent intent = new Intent(activity, HeSDKAccountActivity.class);

        intent.putExtra("he_login_type_goscenes", "email");

        intent.putExtra("he_login_category", HeSDKAnalyticHelper.DcLoginCategory.BIND.getCategory());
        activity.startActivity(intent);
    }


    /**
     * 使用邮箱绑定
     */
    public void bindByEmail(final Activity activity, final String email) {

        HeLog.d(TAG + " bindByEmail ");

        // The value returned by the start event is kept and passed back with both "after" events
        // of this step. The start call itself is given 0L.
        final long startTime = HeSDKAccountDcHelper.dcBind(DcStep.ACCOUNT_EXIST.getBefore(), "", "", "", "email", 0l);

        // The dialog shown here is hidden first thing in the callback.
        UIUtils.showLoadingDialog(activity);

        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", "email");
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("account", email);
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        // The existence check is sent with the init IV and secret from HeSDKBuilder. Its answer
        // decides which screen opens.
        HeSDKUserCenterHelper.getInstance().accountIsExist(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String content) {

                UIUtils.hideLoadingDialog(activity);

                // Both a non-success code and an empty body are reported as code 0 "response
                // error".
                if (resultCode != ResultCode.SUCCESS || TextUtils.isEmpty(content)) {
                    HeLog.e(TAG + "绑定邮箱失败 " + content);

                    HeSDKAccountDcHelper.dcBind(DcStep.ACCOUNT_EXIST.getAfter(), "failed", content, "", "email", startTime);


                    onBindListener(0, "response error", null);

                    return;
                }

                HeSDKAccountDcHelper.dcBind(DcStep.ACCOUNT_EXIST.getAfter(), "success", "", "", "email", startTime);
                HeLog.d(TAG + "绑定账号： " + content);
                Intent intent = new Intent(activity, HeSDKAccountActivity.class);
                try {

                    JSONObject jsonObject = new JSONObject(content);
                    boolean result = jsonObject.optBoolean("result");
                    String account = jsonObject.optString("account");


                    if (TextUtils.isEmpty(account) || !account.equals(email)) {
                        onBindListener(0, "response error", null);
                        return;
                    }


                    // result为true进入邮箱登录页，否则进入注册页
                    intent.putExtra("he_login_type_goscenes", result ? "email" : "regist");
                    // The email is passed along so the opened screen can start with it.
                    intent.putExtra("he_login_type_focusEmail", email);
                    intent.putExtra("he_login_category", HeSDKAnalyticHelper.DcLoginCategory.BIND.getCategory());
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    onBindListener(0, "response error", null);
                }
            }

        });

    }


    /**
     * Requests a bind verification code and reports through OnFetchMobileCode, not onBindAccount.
     * The phone is sent as areaCode-phoneNum, so "86" and "123456" become "86-123456".
     */
    @Deprecated
    public void bindSendSms(Activity activity, String areaCode, String phoneNum) {

        HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeLoginChannel.mobile.name(), userInfoManager.getUser().getChannelUid(), "", "bind_getcode", "start", "");


        // The code step is logged in two ways: the analytics helper call above, and this timed
        // account event, whose returned value goes to the "after" calls.
        final long startTime = HeSDKAccountDcHelper.dcBind(DcStep.GET_CODE.getBefore(), "", "", "", HeLoginChannel.mobile.name(), 0l);


        UIUtils.showLoadingDialog(activity);

        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", areaCode + "-" + phoneNum);
        parameter.add("ip", NetworkUtils.getIpAddress(activity));
        parameter.add("source", "bind");

        HeSDKUserCenterHelper.getInstance().getVerifyCode(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {

            @Override
            public void onResult(ResultCode resultCode, String content) {


                UIUtils.hideLoadingDialog(activity);

                // Only the result code is checked here. An empty or unparsable body then fails
                // inside the JSON parse and is reported as a parse error.
                if (resultCode != ResultCode.SUCCESS) {
                    HeLog.e(TAG + "获取验证码失败 " + content);

                    HeSDKAccountDcHelper.dcBind(DcStep.GET_CODE.getAfter(), "failed", "获取验证码失败：" + content, "", HeLoginChannel.mobile.name(), startTime);


                    OnFetchMobileCode(0, "获取验证码失败", 0, 0);
                    return;
                }

                HeLog.d(TAG + "绑定账号 获取验证码成功");


                HeSDKAccountDcHelper.dcBind(DcStep.GET_CODE.getAfter(), "success", "success", "", HeLoginChannel.mobile.name(), startTime);


                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optInt returns 0 for absent keys, so a response without these fields reports
                    // success with a zero cooldown and a zero code length.
                    int codeLength = jsonObject.optInt("codeLength");
                    int coolDownSeconds = jsonObject.optInt("coolDownSeconds");

                    // The argument order is cooldown first, then code length, matching the
                    // countDownTime and allowedDifgits parameters.
                    OnFetchMobileCode(1, "", coolDownSeconds, codeLength);
                } catch (Exception e) {
                    e.printStackTrace();
                    OnFetchMobileCode(0, "获取验证码解析异常", 0, 0);
                }
            }
        });

    }

    /**
     * Unlike bindMobile(Activity), this overload does no same-channel or logged-in check before
     * sending the code to the user center.
     */
    @Deprecated
    public void bindMobile(final Activity activity, String areaCode, String phoneNum, String verifyCode) {

        UIUtils.showLoadingDialog(activity);

        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", HeLoginChannel.mobile.name());
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("phone", areaCode + "-" + phoneNum);
        parameter.add("code", verifyCode);

        HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeLoginChannel.mobile.name(), userInfoManager.getUser().getChannelUid(), "", DcStep.LOGIN_CHANNEL.getBefore(), "start", "");


        final long startTime_confirm = HeSDKAccountDcHelper.dcBind(DcStep.LOGIN_CONFIRM.getBefore(), "", "", "", HeLoginChannel.mobile.name(), 0l);

        HeSDKUserCenterHelper.getInstance().bindUserCenter(activity, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String content) {

                UIUtils.hideLoadingDialog(activity);


                // On a failed check, the user sees a toast, both analytics streams record the
                // failure, and the listener gets code 0.
                if (resultCode != ResultCode.SUCCESS) {
                    HeLog.d(TAG + "验证码校验失败，账号绑定失败");
                    Toast.makeText(activity, RR.stringTo(activity, "he_login_failed"), Toast.LENGTH_SHORT).show();

                    HeSDKAccountDcHelper.dcBind(DcStep.LOGIN_CONFIRM.getAfter(), "failed", content, "", HeLoginChannel.mobile.name(), startTime_confirm);


                    HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeLoginChannel.mobile.name(), userInfoManager.getUser().getChannelUid(), "", DcStep.LOGIN_CHANNEL.getAfter(), "验证码校验失败，账号绑定失败：" + content, "failed");

                    onBindListener(0, "验证码校验失败，无法完成绑定", null);
                    return;
                }

                // A successful but empty response is logged as "empty response" and treated as a
                // bind failure.
                if (TextUtils.isEmpty(content)) {
                    HeSDKAccountDcHelper.dcBind(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "empty response", "", HeLoginChannel.mobile.name(), startTime_confirm);
                    HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeLoginChannel.mobile.name(), userInfoManager.getUser().getChannelUid(), "", DcStep.LOGIN_CHANNEL.getAfter(), "empty response", "failed");
                    onBindListener(0, "绑定出现异常", null);
                    return;
                }
                try {

                    HeLog.d(TAG + "账号绑定成功");

                    JSONObject dataObj = new JSONObject(content);

                    String channelUid = dataObj.optString("channelUid");
                    String unionId = dataObj.optString("unionid");

                    UserInfo userInfo = new UserInfo();
                    userInfo.setChannelUid(channelUid);
                    userInfo.setUnionid(unionId);
                    // The display name is not read from the response. It is derived from the
                    // unionid through CommonUtils.replacePhoneNum.
                    userInfo.setChannelUserName(CommonUtils.replacePhoneNum(unionId, true));

                    HeSDKAccountDcHelper.dcBind(DcStep.LOGIN_CONFIRM.getAfter(), "success", "", "", HeLoginChannel.mobile.name(), startTime_confirm);


                    HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeLoginChannel.mobile.name(), userInfoManager.getUser().getChannelUid(), "", "login_channel_end", "end", "success");

                    onBindListener(1, "", userInfo);


                } catch (Exception e) {
                    HeLog.e(TAG, "解析ChannelUid发生异常:", e);


                    HeSDKAccountDcHelper.dcBind(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "绑定失败，解析ChannelUid发生异常：" + e.getMessage(), "", HeLoginChannel.mobile.name(), startTime_confirm);


                    HeSDKAnalyticHelper.getInstance().dcBind(userInfoManager.getUser().getFrom(), HeLoginChannel.mobile.name(), userInfoManager.getUser().getChannelUid(), "", DcStep.LOGIN_CHANNEL.getAfter(), "绑定失败，解析ChannelUid发生异常：" + e.getMessage(), "failed");

                    onBindListener(0, "解析发生异常", null);
                }
            }
        });

    }

    /**
     * 使用手机绑定，快速验证登录
     */
    public void bindMobile(Activity activity) {

        HeLog.d(TAG + " bindMobile ");

        // Same guards as bindAccount, fixed to the mobile channel: binding mobile while logged in
        // by mobile gives code 4, and having no channel uid gives code 3.
        if (Objects.equals(HeLoginChannel.mobile.name(), userInfoManager.getUser().getFrom())) {          // 如果绑定的渠道和当前登录的账号是一样,没必要绑定，走绑定失败

            HeLog.d(TAG + "不能绑定当前登录的账号");
            onBindListener(4, "不可绑定当前登录账号", null);
            return;
        }

        if (TextUtils.isEmpty(userInfoManager.getUser().getChannelUid())) {
            HeLog.d(TAG + "当前设备未登录");
            onBindListener(3, "当前设备未登录", null);
            return;
        }


        // The mobile dialog opens in the BIND category. This method makes no further listener
        // call.
        HeSDKAccountHelper.getInstance().loginMobileDialog(activity, HeSDKAnalyticHelper.DcLoginCategory.BIND);
    }


    /**
     * 提供给游戏一键绑定接口
     */
    public void bindOneKey(Activity activity) {

        HeLog.d(TAG + " bindOneKey ");
        // Only the login state is checked. There is no same-channel guard here, unlike
        // bindMobile(Activity).
        if (TextUtils.isEmpty(userInfoManager.getUser().getChannelUid())) {
            HeLog.d(TAG + "当前设备未登录");
            onBindListener(3, "当前设备未登录", null);
            return;
        }
        HeSDKAccountHelper.getInstance().loginByMobile(activity, HeSDKAnalyticHelper.DcLoginCategory.BIND);

    }


    /**
     * loginLevel carries the bind codes used in this class: 1 success, 0 failure, 2 cancel, 3 not
     * logged in, 4 same account. userInfo is non-null only on the success paths.
     */
    private void onBindListener(final int loginLevel, String resultMsg, UserInfo userInfo) {

        if (_accountListener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            return;
        }

        _accountListener.onBindAccount(loginLevel, resultMsg, userInfo);
    }

    /**
     * Forwards the verification-code result: 1 with the cooldown seconds and code length from the
     * server, or 0 with both set to zero.
     */
    private void OnFetchMobileCode(final int loginLevel, String resultMsg, int countDownTime, int allowedDifgits) {
        if (_accountListener == null) {
            HeLog.w(TAG + " 检测到没有设置回调函数，请调用setAccountListener传递有效的回调函数才能收到回调!");
            return;
        }

        _accountListener.OnFetchMobileCode(loginLevel, resultMsg, countDownTime, allowedDifgits);
    }
}
