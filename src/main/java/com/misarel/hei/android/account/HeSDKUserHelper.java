/*
 * Runs verification-code login flows for the mobile channel (keyed either by an existing channel
 * uid or by country code plus phone number) and for email. Each public method builds a Parameter
 * set from HeSDKBuilder configuration and records a "before" analytics step with
 * HeSDKAccountDcHelper.dcRequest, which returns a timestamp. It then calls the matching
 * HeSDKUserCenterHelper request with the SDK's init IV and secret. The callback records the
 * "after" step with that same timestamp and a success or failed status, then reports to the single
 * static listener. The two verify methods also store the returned user data through
 * HeSDKUserInfoManager before handing over the temp user.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKUserListener;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONObject;

public class HeSDKUserHelper {
    private static final String TAG = "[HeSDKUser] ";
    /**
     * Created lazily on the first getInstance call and then reused for every later call.
     */
    private static HeSDKUserHelper instance;
    /**
     * Static, so one listener serves every instance; while it is null, every result below is
     * computed and recorded for analytics but never delivered.
     */
    private static HeSDKUserListener _listener;

    /**
     * Protected rather than private, so subclasses can be declared, though getInstance only ever
     * creates the base class.
     */
    protected HeSDKUserHelper() {

    }

    public static HeSDKUserHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKUserHelper();
        }
        return instance;
    }

    /**
     * Replaces any earlier listener; passing null silences all later callbacks.
     */
    public void setUserListener(HeSDKUserListener listener) {
        HeLog.d(TAG + " setUtilsListener, call ...");
        HeSDKUserHelper._listener = listener;
    }

    /**
     * 通过ChannelUid获取验证码
     */
    public void sendSmsByCid(final Activity context, final String loginSource, final String cid) {
        // The only flow here that shows a loading dialog; the callback hides it first on both the
        // success and the failure path, so the dialog does not outlive the request.
        UIUtils.showLoadingDialog(context);
        Parameter cidtPara = new Parameter();
        cidtPara.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        cidtPara.add("channelName", HeLoginChannel.mobile.name());
        cidtPara.add("appId", HeSDKBuilder.getInstance().getAppId());
        cidtPara.add("channelUid", cid);
        cidtPara.add("ip", NetworkUtils.getIpAddress(context));
        cidtPara.add("source", loginSource);
        // The category is derived from the caller's loginSource string and tags every analytics
        // record for this request.
        final HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.getByName(loginSource);
        // The before-step passes 0 as its last argument and gets back a timestamp; each after-step
        // below passes that timestamp back in the same position.
        final long timestamp = HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CID_CODE.getBefore(), cid, HeLoginChannel.mobile.name(), "", "", "", 0);
        HeSDKUserCenterHelper.getInstance().sendCodeByCid(context, cidtPara, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(final HeSDKNetCallback.ResultCode code, final String data) {
                UIUtils.hideLoadingDialog(context);
                if (code == HeSDKNetCallback.ResultCode.SUCCESS) {
                    HeLog.d(TAG + "sendSmsByCid 获取验证码成功");
                    try {
                        // Non-JSON data throws here and lands in the catch branch, so a SUCCESS
                        // code can still be reported to the listener as a failure (status 0).
                        JSONObject json = new JSONObject(data);
                        // optInt yields 0 for a missing key, so a response without codeLength or
                        // coolDownSeconds still counts as success, with a length or cooldown of 0.
                        int smsLength = json.optInt("codeLength");
                        int coolDownSecond = json.optInt("coolDownSeconds");
                        HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CID_CODE.getAfter(), cid, HeLoginChannel.mobile.name(), "", "success", "", timestamp);
                        if (_listener != null)
                            _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 1, "", coolDownSecond, smsLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CID_CODE.getAfter(), cid, HeLoginChannel.mobile.name(), "", "failed", "获取验证码解析异常", timestamp);
                        if (_listener != null)
                            _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 0, "获取验证码解析异常", 0, 0);
                    }
                } else {
                    HeLog.e(TAG + "sendSmsByCid 获取验证码失败 " + data);
                    HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CID_CODE.getAfter(), cid, HeLoginChannel.mobile.name(), "", "failed", "获取验证码失败", timestamp);
                    if (_listener != null)
                        _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 0, "获取验证码失败", 0, 0);
                }
            }
        });
    }

    /**
     * Unlike sendSmsByCid, shows no loading dialog and sends neither ip nor source; the code is
     * checked against the channel uid.
     */
    public void verifySmsByCid(final Activity context, final String loginSource, final String cid, final String code) {
        Parameter validCodePara = new Parameter();
        validCodePara.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        validCodePara.add("channelName", HeLoginChannel.mobile.name());
        validCodePara.add("appId", HeSDKBuilder.getInstance().getAppId());
        validCodePara.add("channelUid", cid);
        validCodePara.add("code", code);
        final HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.getByName(loginSource);
        final long timestamp = HeSDKAccountDcHelper.dcRequest(category, DcStep.BIND_CID.getBefore(), cid, HeLoginChannel.mobile.name(), "", "", "", 0);
        HeSDKUserCenterHelper.getInstance().validCodeByCid(context, validCodePara, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode code, String data) {
                if (code == HeSDKNetCallback.ResultCode.SUCCESS) {
                    HeLog.d(TAG + "verifySmsByCid 验证码校验");
                    try {
                        // When the server reports SUCCESS with empty data, neither branch runs: no
                        // after-step is recorded and the listener is never called.
                        if (!TextUtils.isEmpty(data)) {
                            // Uses the existing temp user without calling initTempUser first,
                            // unlike verifySmsByUser, so it marks the source on whatever temp user
                            // HeSDKUserInfoManager already holds, then saves the response.
                            HeSDKUserInfoManager.getInstance().getTempUser().setFrom(HeLoginChannel.mobile.name());
                            HeSDKUserInfoManager.getInstance().saveUserInfo(context, HeLoginChannel.mobile.name(), data);
                            HeSDKAccountDcHelper.dcRequest(category, DcStep.BIND_CID.getAfter(), cid, HeLoginChannel.mobile.name(), "", "success", "", timestamp);
                            if (_listener != null)
                                _listener.onVerifyCode(HeLoginChannel.mobile, loginSource, 1, HeSDKUserInfoManager.getInstance().getTempUser(), "");
                        }
                    } catch (Exception e) {
                        // Catches any failure in setFrom, saveUserInfo or the success-path calls,
                        // records a failed after-step and reports status 0 with a null user.
                        HeLog.e(TAG, "verifySmsByCid 解析ChannelUid发生异常:", e);
                        HeSDKAccountDcHelper.dcRequest(category, DcStep.BIND_CID.getAfter(), cid, HeLoginChannel.mobile.name(), "", "failed", "解析ChannelUid发生异常", timestamp);
                        if (_listener != null)
                            _listener.onVerifyCode(HeLoginChannel.mobile, loginSource, 0, null, "解析ChannelUid发生异常");
                    }
                } else {
                    HeLog.d(TAG + "verifySmsByCid verifySmsByCid 验证码校验");
                    HeSDKAccountDcHelper.dcRequest(category, DcStep.BIND_CID.getAfter(), cid, HeLoginChannel.mobile.name(), "", "failed", "验证码校验失败", timestamp);
                    if (_listener != null)
                        _listener.onVerifyCode(HeLoginChannel.mobile, loginSource, 0, null, "验证码校验发生异常");
                }
            }
        });
    }

    /**
     * 通过国家码和手机号获取验证码
     */
    public void sendSmsByUser(final Context context, final String loginSource, String countryCode, String phoneNumber) {
        // Only country code "86" is checked against RegexUtils.isMobile; any other code passes
        // unchecked. A null countryCode throws here, since equals is called on it.
        if (countryCode.equals("86") && !RegexUtils.isMobile(phoneNumber)) {
            HeLog.d(TAG + "sendSmsByUser 手机号格式错误");
            if (_listener != null)
                _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 0, "手机号格式错误", 0, 0);
            // Returns before the before-step, so a malformed number leaves no analytics record and
            // no network call.
            return;
        }
        // Joins the two parts with a dash, e.g. "1" and "5550100" become "1-5550100". The same
        // string is the request's phone value and the analytics account.
        final String phone = countryCode + "-" + phoneNumber;
        Parameter smsPara = new Parameter();
        smsPara.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        // The literal equals HeLoginChannel.mobile.name(), because an enum constant's name() is
        // its declared identifier.
        smsPara.add("channelName", "mobile");
        smsPara.add("appId", HeSDKBuilder.getInstance().getAppId());
        smsPara.add("phone", phone);
        smsPara.add("ip", NetworkUtils.getIpAddress(context));
        smsPara.add("source", loginSource);
        final HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.getByName(loginSource);
        final long timestamp = HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CODE.getBefore(), phone, HeLoginChannel.mobile.name(), "", "", "", 0);
        HeSDKUserCenterHelper.getInstance().getVerifyCode(context, smsPara, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode code, String data) {
                // Same parsing rules as sendSmsByCid: a missing codeLength or coolDownSeconds
                // becomes 0 and unparseable data becomes a status-0 report.
                if (code == HeSDKNetCallback.ResultCode.SUCCESS) {
                    HeLog.d(TAG + "sendSmsByUser 获取验证码成功");
                    try {
                        JSONObject json = new JSONObject(data);
                        int smsLength = json.optInt("codeLength");
                        int coolDownSecond = json.optInt("coolDownSeconds");
                        HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CODE.getAfter(), phone, HeLoginChannel.mobile.name(), "", "success", "", timestamp);
                        if (_listener != null)
                            _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 1, "", coolDownSecond, smsLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CODE.getAfter(), phone, HeLoginChannel.mobile.name(), "", "failed", "获取验证码解析异常", timestamp);
                        if (_listener != null)
                            _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 0, "获取验证码解析异常", 0, 0);
                    }
                } else {
                    HeLog.d(TAG + "sendSmsByUser 获取验证码失败 " + data);
                    // The analytics reason and the listener message differ on this path; the
                    // listener sees a different text from the one recorded.
                    HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CODE.getAfter(), phone, HeLoginChannel.mobile.name(), "", "failed", "获取验证码失败", timestamp);
                    if (_listener != null)
                        _listener.onGetVerifyCode(HeLoginChannel.mobile, loginSource, 0, "获取验证码发生异常", 0, 0);
                }
            }
        });
    }

    /**
     * 通过国家码、手机号和验证码登录
     */
    public void verifySmsByUser(final Context context, final String loginSource, String countryCode, String phoneNumber, final String code) {
        // Logs in rather than only checking the code: besides phone and code it sends the server
        // node, device model and brand, and an empty subChannelName.
        Parameter verifyCodePara = new Parameter();
        final String phone = countryCode + "-" + phoneNumber;
        verifyCodePara.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        verifyCodePara.add("channelName", HeLoginChannel.mobile.name());
        verifyCodePara.add("appId", HeSDKBuilder.getInstance().getAppId());
        verifyCodePara.add("phone", phone);
        verifyCodePara.add("code", code);
        verifyCodePara.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        verifyCodePara.add("subChannelName", "");
        verifyCodePara.add("deviceModel", SysUtils.getPhoneVersion());
        verifyCodePara.add("deviceBrand", SysUtils.getPhoneBrand());
        final HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.getByName(loginSource);
        final long timestamp = HeSDKAccountDcHelper.dcRequest(category, DcStep.LOGIN_CONFIRM.getBefore(), phone, HeLoginChannel.mobile.name(), "", "", "", 0);
        // Resets the temp user for the mobile channel before the request. On success, saveUserInfo
        // stores the response and that temp user is what the listener receives.
        HeSDKUserInfoManager.getInstance().initTempUser(HeLoginChannel.mobile.name());
        HeSDKUserCenterHelper.getInstance().loginUserCenter(context, verifyCodePara, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode code, String data) {
                if (code == HeSDKNetCallback.ResultCode.SUCCESS) {
                    HeLog.d(TAG + "verifySmsByUser 校验验证码");
                    try {
                        // As in verifySmsByCid, a SUCCESS with empty data records nothing further
                        // and leaves the listener uncalled.
                        if (!TextUtils.isEmpty(data)) {
                            HeSDKUserInfoManager.getInstance().saveUserInfo(context, HeLoginChannel.mobile.name(), data);
                            HeSDKAccountDcHelper.dcRequest(category, DcStep.LOGIN_CONFIRM.getAfter(), phone, HeLoginChannel.mobile.name(), "", "success", "", timestamp);
                            if (_listener != null)
                                _listener.onVerifyCode(HeLoginChannel.mobile, loginSource, 1, HeSDKUserInfoManager.getInstance().getTempUser(), "");
                        }
                    } catch (Exception e) {
                        // Catches any failure while saving the user info or notifying the
                        // listener; the analytics reason and the listener message differ here.
                        HeLog.e(TAG, "verifySmsByUser 解析验证码失败:", e);
                        HeSDKAccountDcHelper.dcRequest(category, DcStep.LOGIN_CONFIRM.getAfter(), phone, HeLoginChannel.mobile.name(), "", "failed", "解析验证码失败", timestamp);
                        if (_listener != null)
                            _listener.onVerifyCode(HeLoginChannel.mobile, loginSource, 0, null, "解析发生异常");
                    }
                } else {
                    HeLog.d(TAG + "verifySmsByUser 验证码校验失败");
                    HeSDKAccountDcHelper.dcRequest(category, DcStep.LOGIN_CONFIRM.getAfter(), phone, HeLoginChannel.mobile.name(), "", "failed", "验证码校验失败", timestamp);
                    if (_listener != null)
                        _listener.onVerifyCode(HeLoginChannel.mobile, loginSource, 0, null, "验证码校验失败");
                }
            }
        });
    }

    /**
     * The request uses the caller's channelName, but the analytics records and listener callbacks
     * always use HeLoginChannel.email whatever channelName was passed. loginSource only picks the
     * analytics category and is echoed to the listener; the request's source is fixed to "app".
     */
    public void sendEmailByUser(Context context, final String loginSource, String channelName, final String account) {
        Parameter emailVerifyCodePara = new Parameter();
        emailVerifyCodePara.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        emailVerifyCodePara.add("channelName", channelName);
        emailVerifyCodePara.add("appId", HeSDKBuilder.getInstance().getAppId());
        emailVerifyCodePara.add("mail", account);
        // The address goes under "clientIp" here, not "ip" as in the SMS requests.
        emailVerifyCodePara.add("clientIp", NetworkUtils.getIpAddress(context));
        emailVerifyCodePara.add("source", "app");
        emailVerifyCodePara.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        final HeSDKAnalyticHelper.DcLoginCategory category = HeSDKAnalyticHelper.DcLoginCategory.getByName(loginSource);
        // Shares the GET_CODE step with sendSmsByUser; the two are told apart in analytics by
        // channel name and by account (mail address versus joined phone string).
        final long timestamp = HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CODE.getBefore(), account, HeLoginChannel.email.name(), "", "", "", 0);
        HeSDKUserCenterHelper.getInstance().getCodeByEmail(context, emailVerifyCodePara, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode code, String data) {
                if (code == HeSDKNetCallback.ResultCode.SUCCESS) {
                    HeLog.d(TAG + "获取验证码成功");
                    try {
                        JSONObject json = new JSONObject(data);
                        // Despite the variable name, this is the email code's length, passed on to
                        // the listener like the SMS length.
                        int smsLength = json.optInt("codeLength");
                        int coolDownSecond = json.optInt("coolDownSeconds");
                        HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CODE.getAfter(), account, HeLoginChannel.email.name(), "", "success", "", timestamp);
                        if (_listener != null)
                            _listener.onGetVerifyCode(HeLoginChannel.email, loginSource, 1, "", coolDownSecond, smsLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CODE.getAfter(), account, HeLoginChannel.email.name(), "", "failed", "获取验证码解析异常", timestamp);
                        // On a parse failure the listener gets a longer message than the analytics
                        // reason, which is the same text used for parse failures in the SMS flows.
                        if (_listener != null)
                            _listener.onGetVerifyCode(HeLoginChannel.email, loginSource, 0, "获取验证码失败,数据解析异常", 0, 0);
                    }
                } else {
                    // Unlike the SMS flows, the failed response data is not logged here.
                    HeLog.d(TAG + "获取验证码失败");
                    HeSDKAccountDcHelper.dcRequest(category, DcStep.GET_CODE.getAfter(), account, HeLoginChannel.email.name(), "", "failed", "获取验证码失败", timestamp);
                    if (_listener != null)
                        _listener.onGetVerifyCode(HeLoginChannel.email, loginSource, 0, "获取验证码失败", 0, 0);
                }
            }
        });
    }

}
