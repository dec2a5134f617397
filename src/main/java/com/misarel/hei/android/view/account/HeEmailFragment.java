/*
 * Shows an email-and-password sign-in form inside the account activity and sends the credentials
 * to the user-center login call. onCreateView inflates the layout, and initView binds views by
 * resource name, picks login or bind wording from the host activity's category, and wires the
 * touch, show-password, forgot-password, register and login handlers. loginWithEmail validates
 * both fields, builds the request with the credentials packed as a JSON string, and on success
 * stores the account, reports it to the account helper and closes the activity. On failure it
 * keeps the server's code in responseCode, which the register button later reads to decide whether
 * to carry the typed email to the register tab.
 */
package com.misarel.hei.android.view.account;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKHardwareHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.LocaleUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HeEmailFragment extends HeBaseFragment {
    public TextView emailRegistTips;
    public TextView emailRegist;
    public TextView emailLogin;
    public TextView emailForget;
    public EditText etEmailAccount;
    public EditText etEmailPwd;
    /**
     * Category passed to loginSuccess on success. initView sets it from the host activity and
     * falls back to LOGIN.
     */
    private HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory;

    private ImageView pwdShow;
    /**
     * Static, so the show/hide state is shared by every instance; initView resets it so each new
     * field starts masked.
     */
    private static boolean isPwdShow = false;
    private TextView logo;
    /**
     * Code parsed from the last failed login response. It stays at the int default of 0 until a
     * login fails, and the register handler compares it to 40.
     */
    private int responseCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View v = inflater.inflate(R.layout.he_login_email_home, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        logo = v.findViewById(RR.id(getActivity(), "he_account_email_tv_hint"));
        etEmailAccount = v.findViewById(RR.id(getActivity(), "he_account_email_et"));
        etEmailPwd = v.findViewById(RR.id(getActivity(), "he_account_email_et_pwd"));
        emailLogin = v.findViewById(RR.id(getActivity(), "he_account_email_btn_login"));
        emailRegist = v.findViewById(RR.id(getActivity(), "he_account_email_btn_regist"));
        emailForget = v.findViewById(RR.id(getActivity(), "he_account_email_btn_forget"));
        emailRegistTips = v.findViewById(RR.id(getActivity(), "he_account_email_btn_regist1"));
        pwdShow = v.findViewById(RR.id(getActivity(), "he_account_email_iv_accountpwd"));
        isPwdShow = false;

        // Falls back to LOGIN when there is no host activity or the activity set no category. Only
        // BIND changes the title text below.
        dcLoginCategory = (activity != null && activity.dcLoginCategory != null) ? (activity.dcLoginCategory) : HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
        boolean isBind = dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND;
        logo.setText(RR.stringTo(requireActivity(), isBind ? "he_passport_bind" : "he_login"));
        etEmailAccount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only to ACTION_DOWN to move focus. Returning false lets the EditText
                // still handle the touch itself, so the cursor and keyboard behave normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    etEmailAccount.requestFocus();
                    HeLog.d("[HeFragment] etEmailAccount 获取焦点");
                }
                return false;
            }
        });
        etEmailPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    etEmailPwd.requestFocus();
                    HeLog.d("[HeFragment] etEmailPwd 获取焦点");
                }
                return false;
            }
        });
        pwdShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the shared flag and swaps the drawable and the input type
                // together, so the icon and the masking stay in step.
                if (isPwdShow) {
                    pwdShow.setBackgroundResource(R.drawable.he_pwd_hide);
                    etEmailPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPwdShow = false;
                } else {
                    pwdShow.setBackgroundResource(R.drawable.he_pwd_show);
                    etEmailPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    isPwdShow = true;
                }
            }
        });

        // When the host supplies a fixed email, the account field is filled in and locked against
        // focus, and both register views are hidden. The user can then only type the password for
        // that address.
        if (this.activity != null && !TextUtils.isEmpty(this.activity.focusEmail)) {
            etEmailAccount.setText(this.activity.focusEmail);
            etEmailAccount.setFocusable(false);
            etEmailAccount.setFocusableInTouchMode(false);
            emailRegist.setVisibility(View.GONE);
            emailRegistTips.setVisibility(View.GONE);
        }
        // The builder's register switch also hides both register views, whether or not an email
        // was filled in above.
        if (HeSDKBuilder.getInstance().isRegistSwitch()) {
            emailRegist.setVisibility(View.GONE);
            emailRegistTips.setVisibility(View.GONE);
        }
        emailForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the focus-Chinese flag is set, the URL uses the "CN" host and omits lang.
                // Otherwise the host comes from the server node, and lang is the current locale's
                // language and country joined by a hyphen, e.g. "en-US".
                String pwdUrl;
                //优先判断是否重点服
                if (HeSDKBuilder.getInstance().isFocusChinese()) {
                    //重点服不区分国家
                    pwdUrl = HeSDKBuilder.getInstance().getPwdHost("CN") + "resetpwd/sdk-account.html#/retrieve-way" + "?appId=" + HeSDKBuilder.getInstance().getAppId() + "&serverNode=" + HeSDKBuilder.getInstance().getServerNode();
                } else {
                    pwdUrl = HeSDKBuilder.getInstance().getPwdHost(HeSDKBuilder.getInstance().getServerNode()) + "resetpwd/sdk-account.html#/retrieve-way" + "?appId=" + HeSDKBuilder.getInstance().getAppId() + "&serverNode=" + HeSDKBuilder.getInstance().getServerNode() + "&lang=" + LocaleUtils.getCurrentLocale(getActivity()).getLanguage() + "-" + LocaleUtils.getCurrentLocale(getActivity()).getCountry();
                }
                HeLog.d("[HeFragment] url: " + pwdUrl);
                // Opens the URL in the SDK web activity using the builder's orientation. The
                // remaining zero and empty arguments are passed exactly as given.
                HeSDKHardwareHelper.getInstance().showWebActivity(getActivity(), pwdUrl, HeSDKBuilder.getInstance().getOrientation(), "sdk", 0, 0, 0, 0, "", "", "", "");
            }
        });
        emailRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmailAccount.getText().toString();
                if (activity != null) {
                    // Carries the typed email to registration only when the last failed login
                    // returned code 40. With an attached activity, the switch to tab 2 happens
                    // either way.
                    if (responseCode == 40 && !TextUtils.isEmpty(email)) {
                        activity.email = email;
                    }
                    activity.changeTab(2);
                }
            }
        });
        emailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithEmail();
            }
        });
    }

    /**
     * Rejects an empty account or a password that fails valStr with a toast, before any analytics
     * or network work.
     */
    private void loginWithEmail() {
        String input = etEmailAccount.getText().toString();
        String pwd = etEmailPwd.getText().toString();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(getActivity(), RR.stringTo(getActivity(), "he_login_error_account_formeterror"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!valStr(pwd)) {
            Toast.makeText(getActivity(), RR.stringTo(getActivity(), "he_login_error_pwd_formeterror"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The trimmed account is used both in the request and in the value saved on success. The
        // password is sent exactly as typed.
        String account = input.trim();
        JSONObject extraParams = new JSONObject();
        try {
            extraParams.put("account", account.trim());
            extraParams.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The time returned by the before step is passed into the matching after step in both
        // outcomes of the callback.
        long startTime = dcStep(DcStep.LOGIN_CONFIRM.getBefore(), "", "", 0);
        // This loading dialog is hidden first thing in the callback, on success and on failure.
        UIUtils.showLoadingDialog(getActivity());
        Parameter params = new Parameter();
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        params.add("channelName", HeLoginChannel.email.name());
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        // The credentials travel as one JSON string inside extraParams rather than as separate
        // parameters. subChannelName is sent empty.
        params.add("extraParams", extraParams.toString());
        params.add("serverNode", HeSDKBuilder.getInstance().getServerNode());
        params.add("subChannelName", "");
        params.add("deviceModel", SysUtils.getPhoneVersion());
        params.add("deviceBrand", SysUtils.getPhoneBrand());
        HeSDKUserCenterHelper.getInstance().loginUserCenter(getActivity(), params, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode code, String data) {
                UIUtils.hideLoadingDialog(getActivity());
                if (code == HeSDKNetCallback.ResultCode.SUCCESS) {
                    HeLog.d("[HeFragment] 登录成功");
                    // On success the trimmed account is saved under "heLogin_email" and
                    // resume-login is cleared. The raw response is then handed to loginSuccess
                    // before the after step is logged and the activity finishes.
                    HeSharedPreferences.put(getActivity(), "heLogin_email", account);
                    HeSDKBuilder.getInstance().setResumeLogin(false);
                    HeSDKAccountHelper.getInstance().loginSuccess(getActivity(), data, account, dcLoginCategory);
                    dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "success", "", startTime);
                    requireActivity().finish();
                } else {
                    dcStep(DcStep.LOGIN_CONFIRM.getAfter(), "failed", "code: " + code, startTime);
                    HeLog.d("[HeFragment] 登录失败");
                    // responseCode is updated only on failure, since success closes the activity.
                    responseCode = getCode(data);
                    toastMsg(getActivity(), data);
                }
            }
        });
    }

    /**
     * Returns 99 for null or empty input, and also when parsing throws, because Code keeps its
     * initial value. Otherwise it returns optInt of "code", which is 0 when the key is missing or
     * not convertible. For example, {"code":40} gives 40.
     */
    public int getCode(String str) {
        int Code = 99;
        if (TextUtils.isEmpty(str)) {
            return Code;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                Code = jsonObject.optInt("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Code;
        }
    }
}
