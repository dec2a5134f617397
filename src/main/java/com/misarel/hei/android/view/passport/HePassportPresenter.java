/*
 * Drives a sign-in dialog: it checks what the user typed, builds request parameters, sends them
 * through the user-centre helper, and turns each reply into dialog calls such as hideLoading,
 * toast, startMobileCountDown, goEmailCode or closeDialog. The same class handles mobile and email
 * verification codes, mobile and email login, and email registration. The dialog's privacy
 * checkbox state and the login category (normal login or binding) are held here, and both change
 * how requests are checked and how they are reported. Each request is timed by a before/after pair
 * of analytics steps. The view is owned by the caller and is set to null by onDestroy, so replies
 * that arrive later are dropped.
 */
package com.misarel.hei.android.view.passport;

import android.text.TextUtils;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HePassportPresenter implements PassportContract.HePassportPresenter {
    public static final String TAG = "[HePassportPresenter] ";
    /**
     * Set by the constructor and cleared only by onDestroy. Every public method except the
     * callbacks uses it right away, so none of them may be called after onDestroy.
     */
    private PassportContract.IHePassportDialogView hePassportDialogView;
    /**
     * Starts false and changes only through setCheckPrivacy. getCodeByMobile, loginByMobile,
     * getCodeByEmail and loginByEmail refuse to send anything while it is false; registerByEmail
     * does not check it.
     */
    private boolean _checkedPrivacy;

    /**
     * Cached on the first read by getProtocolUrl and getAgreementUrl. A missing property leaves it
     * null or empty, so the assets file is read again on the next call.
     */
    private String _protocolUrl;
    private String _agreementUrl;
    /**
     * Cache of the alternative login entries, keyed by the current login method. An empty list is
     * cached as well, so a method with no alternatives is computed only once.
     */
    protected Map<String, List<PassportLoginType>> loginTypeList = new HashMap<>();
    /**
     * Defaults to LOGIN. When it is BIND, requests are checked against the account already signed
     * in and analytics go through dcBind instead of dcLogin.
     */
    private HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
    /**
     * Captured once when the presenter is built. Later changes to the manager's temp user are not
     * seen by dcStep or dcLogin.
     */
    private final UserInfo tempUser = HeSDKUserInfoManager.getInstance().getTempUser();


    @Override
    public void getOtherLoginMethod(String loginMethod) {
        // A list already cached for this method is rendered as it is, without reading the
        // properties again.
        List<PassportLoginType> tmpList = loginTypeList.get(loginMethod);
        if (tmpList != null) {
            hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(loginMethod), loginTypeList.get(loginMethod));
            return;
        }
        // This is a comma-separated list of codes chosen by server node in getSubLoginsCodes. An
        // empty or missing value renders no alternatives and caches nothing.
        String pCodeList = getSubLoginsCodes();
        if (TextUtils.isEmpty(pCodeList)) {
            hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(loginMethod), null);
            return;
        }
        // split never returns null. An input with only commas, such as ",,", does give length 0,
        // and that case is handled here.
        String[] pCode = pCodeList.split(",");
        if (pCode == null || pCode.length == 0) {
            hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(loginMethod), null);
            return;
        }
        List<PassportLoginType> platformList = new ArrayList<>();
        // For the input "a,b,c" with loginMethod "B", "b" is skipped because the match ignores
        // case. "a" and "c" stay only if getLoginType knows them, so unknown codes are dropped
        // without notice.
        for (String iCode : pCode) {
            if (iCode.equalsIgnoreCase(loginMethod)) {
                continue;
            }
            PassportLoginType iLoginType = PassportLoginType.getLoginType(iCode);
            if (iLoginType != null) {
                platformList.add(iLoginType);
            }
        }
        // The filtered list is stored before it is rendered, so the next call for the same method
        // takes the early return above.
        loginTypeList.put(loginMethod, platformList);
        hePassportDialogView.renderOtherLogins(PassportLoginType.getLoginType(loginMethod), platformList);
    }

    @Override
    public String getProtocolUrl() {
        if (TextUtils.isEmpty(_protocolUrl)) {
            // The assets properties are loaded again on each cache miss. No value is stored when
            // the key is absent.
            Properties properties = PropertiesUtils.getPropertiesFromAssets(hePassportDialogView.getViewContext());
            _protocolUrl = properties.getProperty("gsp_shanyan_privacy_url");
        }

        return _protocolUrl;
    }

    @Override
    public String getAgreementUrl() {
        if (TextUtils.isEmpty(_agreementUrl)) {
            Properties properties = PropertiesUtils.getPropertiesFromAssets(hePassportDialogView.getViewContext());
            _agreementUrl = properties.getProperty("gsp_shanyan_agreement_url");
        }

        return _agreementUrl;
    }

    /**
     * 获取国家代码列表
     */
    @Override
    public void getCountryInfoList() {
        // Each JSON entry becomes one HeCountryInfo holding the "cn" name and the "phone_code"
        // string, in file order.
        List<HeCountryInfo> countryInfoList = new ArrayList<>();
        String json = CommonUtils.readAssetsTxt(hePassportDialogView.getViewContext(), "countrycode.json");
        // It stays -1 when no entry has phone code "86". If several entries match, the last one
        // wins, because the loop keeps overwriting it.
        int selectedIndex = -1;
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject info = jsonArray.optJSONObject(i);
                String countryName = info.optString("cn");
                String phoneCode = info.optString("phone_code");
                HeCountryInfo heCountryInfo = new HeCountryInfo();
                heCountryInfo.setCountryCode(phoneCode);
                heCountryInfo.setCountryName(countryName);
                countryInfoList.add(heCountryInfo);
                if (phoneCode.equals("86")) {
                    selectedIndex = i;
                }
            }
            // Rendering happens only after the whole array has parsed. On a JSONException nothing
            // is rendered and the view keeps its old list.
            hePassportDialogView.renderCountryList(countryInfoList, selectedIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     *
     * @param phoneNum 手机号
     */
    @Override
    public void getCodeByMobile(String phoneNum, String countryCode) {
        // In BIND mode, binding a mobile number to an account that signed in by mobile is refused
        // before any other check runs.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory()
                && HeLoginChannel.mobile.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_passport_mobile_bind_cannot));
            return;
        }
        // The phone format is checked only for country code "86". Numbers for every other code go
        // to the server unchecked.
        if (countryCode.equals("86") && !RegexUtils.isMobile(phoneNum)) {
            HeLog.d(TAG + "手机号格式错误");
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_login_phonenum_error));
            return;
        }
        if (!_checkedPrivacy) {
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_passport_privacy_error_toast));
            return;
        }
        // Before-step with start time 0, so it reports zero elapsed time. The returned clock value
        // becomes the start for the after-step in the callback.
        long startTime = dcStep(DcStep.GET_CODE.getBefore(), "", "", 0L, true);
        // Country code and number joined with a dash. For example, "44" and "7700900000" give
        // "44-7700900000".
        String country_num = countryCode + "-" + phoneNum;

        Parameter params = new Parameter();
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform()); //平台
        params.add("channelName", HeLoginChannel.mobile.name());
        params.add("appId", HeSDKBuilder.getInstance().getAppId()); // appId
        params.add("phone", country_num);
        params.add("ip", NetworkUtils.getIpAddress(hePassportDialogView.getViewContext())); //IP
        // The server is told whether the code is for binding or for login, based on the current
        // category.
        params.add("source", getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ?
                "bind" : "login");

        HeSDKUserCenterHelper.getInstance().getVerifyCode(
                hePassportDialogView.getViewContext(), params, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String response) {
                        // The reply can arrive after onDestroy. Without this check, hideLoading
                        // would throw on a null view.
                        if (hePassportDialogView == null) {
                            return;
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "获取验证码成功");
                            dcStep(DcStep.GET_CODE.getAfter(), "success", "", startTime, true);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optInt yields 0 when a key is missing. A reply without these
                                // fields therefore stores and shows a length of 0 and a cooldown
                                // of 0.
                                int codeLength = jsonObject.optInt("codeLength");
                                int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                                // Both values are stored globally on the builder as well as passed
                                // to the view, so other screens can read the same limits.
                                HeSDKBuilder.getInstance().setCodeLength(codeLength);
                                HeSDKBuilder.getInstance().setCoolDownSeconds(coolDownSeconds);
                                hePassportDialogView.startMobileCountDown(codeLength, coolDownSeconds);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            dcStep(DcStep.GET_CODE.getAfter(), "failed", response, startTime, true);
                            HeLog.d(TAG + "获取验证码失败 " + response);
                            // toastMsg maps the server's error code to a message and falls back to
                            // a generic error.
                            toastMsg(response);
                        }
                    }
                });
    }

    /**
     * 手机号登录
     *
     * @param phoneNum         手机号码
     * @param verificationCode 验证码
     */
    @Override
    public void loginByMobile(String phoneNum, String verificationCode) {
        // The same self-binding guard as getCodeByMobile. It runs before the empty-field checks.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory()
                && HeLoginChannel.mobile.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_passport_mobile_bind_cannot));
            return;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            HeLog.d(TAG + "手机号为空");
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_login_inputnum));
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            HeLog.d(TAG + "验证码为空");
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_login_inputcode));
            return;
        }
        if (!_checkedPrivacy) {
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_passport_privacy_error_toast));
            return;
        }
        // The passport channel is recorded before the request goes out, so it is already set when
        // loginSuccess runs.
        HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.mobile.name());
        long startTime = dcStep(DcStep.LOGIN_CONFIRM.getBefore(), "", "", 0L, true);
        hePassportDialogView.showLoading();

        Parameter params = new Parameter();
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform()); //平台
        params.add("channelName", HeLoginChannel.mobile.name());
        // It uses HeLoginSubChannel.OneKey as the sub-channel, the same value loginByEmail sends.
        params.add("subChannelName", HeLoginSubChannel.OneKey.getLowerName());
        params.add("appId", HeSDKBuilder.getInstance().getAppId()); // appId
        // Unlike the code request, the bare number is sent here, without the country-code prefix.
        params.add("phone", phoneNum);
        params.add("code", verificationCode);
        params.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        params.add("deviceModel", SysUtils.getPhoneVersion());//设备型号
        params.add("deviceBrand", SysUtils.getPhoneBrand());//设备品牌

        HeSDKUserCenterHelper.getInstance().loginUserCenter(hePassportDialogView.getViewContext(),
                params, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String response) {
                        if (hePassportDialogView == null) {
                            return;
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "登录成功");
                            //保存登陆时的手机号码
                            HeSharedPreferences.put(hePassportDialogView.getViewContext(), "heLogin_phoneNum", phoneNum);
                            // The resume-login flag is cleared before loginSuccess, so the account
                            // helper sees it as false.
                            HeSDKBuilder.getInstance().setResumeLogin(false);
                            dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "success", "", startTime, true);
                            //登陆成功后续处理
                            HeSDKAccountHelper.getInstance().loginSuccess(hePassportDialogView.getViewContext(),
                                    response, phoneNum, getDcLoginCategory());
                            // The dialog is closed only after loginSuccess has been handed the
                            // server reply.
                            hePassportDialogView.closeDialog();
                        } else {
                            HeLog.d(TAG + "登录失败");
                            toastMsg(response);
                            dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "", startTime, true);
                        }
                    }
                });
    }

    /**
     * 邮件获取验证码
     *
     * @param email    邮箱账号
     * @param password 登录密码
     */
    @Override
    public void getCodeByEmail(String email, String password) {
        // Email version of the self-binding guard. It reuses the mobile "cannot bind" message.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory()
                && HeLoginChannel.email.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_passport_mobile_bind_cannot));
            return;
        }
        // A true result means the input is rejected: show the error and stop.
        if (isInvalidEmail(email)) {
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_login_error_account_formeterror));
            return;
        }

        // The password is checked here even though it is not sent with the code request. It is
        // only handed on to the view in goEmailCode after success.
        if (isInvalidPassword(password)) {
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_login_error_pwd_formeterror));
            return;
        }
        if (!_checkedPrivacy) {
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_passport_privacy_error_toast));
            return;
        }
        // isMobile is false, so in BIND mode the analytics target channel is reported as email.
        long startTime = dcStep(DcStep.GET_CODE.getBefore(), "", "", 0L, false);
        String trimmedEmail = email.trim();
        hePassportDialogView.showLoading();
        Parameter params = new Parameter();
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform()); //平台
        params.add("channelName", HeLoginChannel.email.name());
        params.add("appId", HeSDKBuilder.getInstance().getAppId()); // appId
        params.add("mail", trimmedEmail);
        params.add("clientIp", NetworkUtils.getIpAddress(hePassportDialogView.getViewContext())); //IP
        // The source is always "register", whatever the login category is.
        params.add("source", "register");
        params.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        HeSDKUserCenterHelper.getInstance().getCodeByEmail(hePassportDialogView.getViewContext(),
                params, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String response) {
                        if (hePassportDialogView == null) {
                            return;
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "获取验证码成功");
                            dcStep(DcStep.GET_CODE.getAfter(), "success", "", startTime, false);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int codeLength = jsonObject.optInt("codeLength");
                                int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                                HeSDKBuilder.getInstance().setCodeLength(codeLength);
                                HeSDKBuilder.getInstance().setCoolDownSeconds(coolDownSeconds);
                                // On success the view moves to the code-entry step with the email
                                // as the user typed it, the password, and the server's limits.
                                hePassportDialogView.goEmailCode(email, password, codeLength, coolDownSeconds);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Unlike the mobile path, this one does not log the raw reply.
                            dcStep(DcStep.GET_CODE.getAfter(), "failed", response, startTime, false);
                            HeLog.d(TAG + "获取验证码失败");
                            toastMsg(response);
                        }
                    }
                });

    }

    /**
     * 邮箱登录
     */
    @Override
    public void loginByEmail(String email, String pwd) {
        // The check order is: self-binding guard, email format, password format, privacy. The
        // first failure shows its toast and stops.
        if (HeSDKAnalyticHelper.DcLoginCategory.BIND == getDcLoginCategory()
                && HeLoginChannel.email.name().equals(HeSDKUserInfoManager.getInstance().getUser().getFrom())) {
            HeLog.d(TAG + "不能绑定当前登录的账号");
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_passport_mobile_bind_cannot));
            return;
        }
        if (isInvalidEmail(email)) {
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_login_error_account_formeterror));
            return;
        }

        if (isInvalidPassword(pwd)) {
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_login_error_pwd_formeterror));
            return;
        }
        if (!_checkedPrivacy) {
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_passport_privacy_error_toast));
            return;
        }
        HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.email.name());
        email = email.trim();
        // The credentials travel as one JSON string in the extraParams field, not as separate
        // request fields.
        JSONObject extraParams = new JSONObject();
        try {
            extraParams.put("account", email.trim());
            extraParams.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This final copy of the trimmed email is what the callback saves to preferences and
        // passes to loginSuccess.
        final String account = email;
        long startTime = dcStep(DcStep.LOGIN_CONFIRM.getBefore(), "", "", 0L, false);
        hePassportDialogView.showLoading();
        Parameter params = new Parameter();
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform()); //平台
        params.add("channelName", HeLoginChannel.email.name());
        params.add("subChannelName", HeLoginSubChannel.OneKey.getLowerName());
        params.add("appId", HeSDKBuilder.getInstance().getAppId()); // appId
        params.add("extraParams", extraParams.toString());
        params.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        params.add("deviceModel", SysUtils.getPhoneVersion());//设备型号
        params.add("deviceBrand", SysUtils.getPhoneBrand());//设备品牌

        HeSDKUserCenterHelper.getInstance().loginUserCenter(hePassportDialogView.getViewContext(),
                params, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String response) {
                        if (hePassportDialogView == null) {
                            return;
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            HeLog.d(TAG + "登录成功");
                            //保存登陆时的邮箱
                            HeSharedPreferences.put(hePassportDialogView.getViewContext(), "heLogin_email", account);
                            HeSDKBuilder.getInstance().setResumeLogin(false);
                            dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "success", "", startTime, false);
                            //登陆成功后续处理
                            HeSDKAccountHelper.getInstance().loginSuccess(hePassportDialogView.getViewContext(),
                                    response, account, getDcLoginCategory());
                            hePassportDialogView.closeDialog();
                        } else {
                            // The analytics message holds the result code, while the raw reply
                            // goes to the log and to toastMsg.
                            dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "code: " + resultCode, startTime, false);
                            HeLog.d(TAG + "登录失败: " + response);
                            toastMsg(response);
                        }

                    }
                });


    }

    /**
     * Sends registration with the code from the email step. It does no input or privacy checks of
     * its own and relies on the earlier steps having done them.
     */
    @Override
    public void registerByEmail(String email, String pwd, String code) {
        HeSDKUserInfoManager.getInstance().setPassportChannel(HeLoginChannel.email.name());
        // The verification code is put in the before-step analytics message.
        long startTime = dcStep(DcStep.REGISTER_CONFIRM.getBefore(), "", "code：" + code, 0L, false);
        hePassportDialogView.showLoading();
        Parameter params = new Parameter();
        params.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform()); //平台
        params.add("channelName", HeLoginChannel.email.name());
        // The sub-channel goes under the key "subChannel", not the "subChannelName" the login
        // requests use.
        params.add("subChannel", HeLoginSubChannel.OneKey.getLowerName());
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("account", email);
        params.add("password", pwd);
        params.add("type", "2");
        params.add("code", code);

        HeSDKUserCenterHelper.getInstance().regist(
                hePassportDialogView.getViewContext(), params, HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String response) {
                        if (hePassportDialogView == null) {
                            return;
                        }
                        hePassportDialogView.hideLoading();
                        if (resultCode == ResultCode.SUCCESS) {
                            dcStep(DcStep.REGISTER_CONFIRM.getAfter(), "success", "", startTime, false);
                            HeLog.d(TAG + "注册登录成功" + response);
                            //保存登陆时的邮箱
                            HeSharedPreferences.put(hePassportDialogView.getViewContext(), "heLogin_email", email);
                            HeSDKBuilder.getInstance().setResumeLogin(false);
                            //登陆成功后续处理
                            HeSDKAccountHelper.getInstance().loginSuccess(hePassportDialogView.getViewContext(),
                                    response, email, getDcLoginCategory());
                            hePassportDialogView.closeDialog();
                        } else {
                            // The failure analytics message carries the code that was entered, not
                            // the server's reply.
                            dcStep(DcStep.REGISTER_CONFIRM.getAfter(), "failed", "code: " + code, startTime, false);
                            HeLog.d(TAG + "登录失败");
                            toastMsg(response);
                        }
                    }
                });
    }

    /**
     * Turns a failed reply into one toast. Empty input, a reply that won't parse, a missing "code"
     * (optInt gives 0) and any code not listed all show the generic error.
     */
    public void toastMsg(String response) {
        HeLog.d(TAG + "登录失败" + response);
        if (TextUtils.isEmpty(response)) {
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_login_error_common));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Each listed code is matched exactly. For example, a reply with code 42 shows the
            // send-limit message and code 7 shows the generic one.
            int respCode = jsonObject.optInt("code");
            if (respCode == 29) { // 验证码为空
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_code_empty));
            } else if (respCode == 32) { //验证码有效期已经过期
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_code_invalid));
            } else if (respCode == 39) { //重复注册
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_regist_duplicate));
            } else if (respCode == 40) { //账号不存在
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_account_noexist));
            } else if (respCode == 41) { // 邮箱无效
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_email_invalid));
            } else if (respCode == 42) { // 发送次数受限
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_send_limit));
            } else if (respCode == 43) { // 邮箱配置错误
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_email_configerror));
            } else if (respCode == 44) { // 邮箱发送错误
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_email_senderror));
            } else if (respCode == 45) {
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_account_pwderror));
            } else if (respCode == 46) { // 密码格式错误
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_pwd_formeterror));
            } else if (respCode == 47) { // 游戏秘钥异常
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_sdk));
            } else {
                hePassportDialogView.toast(RRUtils.stringTo(
                        hePassportDialogView.getViewContext(),
                        R.string.he_login_error_common));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during parsing or mapping still ends in a generic toast, so the user
            // always gets some feedback.
            hePassportDialogView.toast(RRUtils.stringTo(
                    hePassportDialogView.getViewContext(),
                    R.string.he_login_error_common));
        }
    }

    @Override
    public HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory() {
        return dcLoginCategory;
    }

    @Override
    public void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory) {
        // Switching to BIND changes the self-binding guards, the "source" value in the mobile code
        // request, and the analytics route.
        this.dcLoginCategory = dcLoginCategory;
    }

    /**
     * Reports one analytics step and returns its timestamp. A before-step passes startTime 0 and
     * reports 0 elapsed. Its return value is then used as the startTime of the matching
     * after-step.
     */
    public long dcStep(String step_id, String result, String msg, long startTime, boolean isMobile) {
        long endTime = System.currentTimeMillis();
        long used = 0L;
        // For example, a before-step returns 1000 and the after-step runs at 1450, so it reports
        // 450. With a start of 0 the elapsed time stays 0 instead of being the whole clock value.
        if (startTime > 0) {
            used = endTime - startTime;
        }
        if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            // When binding, the current user's source and channel uid are reported, with mobile or
            // email as the target channel depending on isMobile.
            HeSDKAnalyticHelper.getInstance().dcBind(HeSDKUserInfoManager.getInstance().getUser().getFrom(),
                    isMobile ? HeLoginChannel.mobile.name() : HeLoginChannel.email.name(), HeSDKUserInfoManager.getInstance().getUser().getChannelUid(),
                    "", step_id, msg, result, endTime, used);
        } else {
            // In login mode, the source and sub-channel come from the temp user captured at
            // construction, while the channel uid comes from the current user.
            HeSDKAnalyticHelper.getInstance().dcLogin(getDcLoginCategory(),
                    tempUser.getFrom(), tempUser.getSubChannelName(), step_id, result, msg, HeSDKUserInfoManager.getInstance().getUser().getChannelUid(),
                    false, HeSDKBuilder.getInstance().getLogIndex(), endTime, used);
        }

        return endTime;
    }

    @Override
    public void dcLogin(String stepId) {
        dcLogin(stepId, "", "");
    }

    @Override
    public void dcLogin(String stepId, String result, String msg) {
        // Unlike dcStep, nothing is reported in BIND mode.
        if (dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
            return;
        }
        // All user fields here, channel uid included, come from the temp user, and no timing is
        // passed.
        HeSDKAnalyticHelper.getInstance().dcLogin(dcLoginCategory,
                tempUser.getFrom(), tempUser.getSubChannelName(), stepId, result, msg, tempUser.getChannelUid(),
                false, HeSDKBuilder.getInstance().getLogIndex());
    }

    /**
     * 检验密码格式 只能包含'字母'和'数字'密码 8 - 16位 包含 至少 一个字母和数字
     * 格式不合法时返回 true
     */
    private boolean isInvalidPassword(String pwd) {
        // Null and empty count as invalid before the regex runs.
        if (TextUtils.isEmpty(pwd)) {
            return true;
        }
        // The two lookaheads reject passwords made only of digits or only of letters. For example,
        // "abc12345" passes, while "12345678" and "abcdefgh" fail, as do 7 or 17 characters.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
        try {
            boolean isValid = pwd.matches(regex);
            return !isValid;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Returns 99 for an empty reply or one that won't parse. A parsed reply without "code" gives 0
     * through optInt.
     */
    int getErrorResponseCode(String response) {
        int respCode = 99;
        if (TextUtils.isEmpty(response)) {
            return respCode;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            respCode = jsonObject.optInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return respCode;
    }

    /**
     * Returns true when the address is rejected, the same sense as isInvalidPassword. Null and
     * empty are rejected.
     */
    public boolean isInvalidEmail(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        String regex = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(name);
            return !matcher.matches();
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void setCheckPrivacy(boolean isChecked) {
        this._checkedPrivacy = isChecked;
    }

    @Override
    public boolean isCheckPrivacy() {
        // It logs the current value on every read, then returns it.
        HeLog.d(TAG + "isCheckPrivacy: " + _checkedPrivacy);
        return _checkedPrivacy;
    }

    public HePassportPresenter(PassportContract.IHePassportDialogView hePassportDialogView) {
        this.hePassportDialogView = hePassportDialogView;
    }

    private String getSubLoginsCodes() {

        String serverNode = HeSDKBuilder.getInstance().getServerNode();
        String key;
        // Only the exact values "CN" and "TEST" pick the domestic key. Any other node, null
        // included, picks the overseas list.
        if ("CN".equals(serverNode) || "TEST".equals(serverNode)) {
            key = "gsp_shanyan_sub_logins";
        } else {
            key = "gsp_shanyan_overseas_sub_logins";
        }
        Properties properties = PropertiesUtils.getPropertiesFromAssets(hePassportDialogView.getViewContext());
        // Returns null when the key is absent. getOtherLoginMethod treats that the same as an
        // empty string.
        String platforms = properties.getProperty(key);
        return platforms;
    }

    @Override
    public void onDestroy() {
        // Pending network callbacks check for this null and drop their replies. Any direct method
        // call after this point would throw.
        hePassportDialogView = null;
    }
}
