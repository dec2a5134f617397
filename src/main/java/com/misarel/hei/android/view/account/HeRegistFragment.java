/*
 * Runs the email sign-up screen. It reads an address and a password, lets the user switch the
 * password between masked and plain text, and, when the button is tapped, asks the user-center
 * service to send a verification code to that address. The address field is prefilled from the
 * host activity, and it is locked when the host carries a forced address. On success the reply's
 * code settings go into the shared HeSDKBuilder, the address and password are stored on the host,
 * and the host switches to its code-entry tab. On failure the reply text is shown as a toast.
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
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONObject;

public class HeRegistFragment extends HeBaseFragment {

    public TextView  emailRegist;
    private ImageView pwdShow;

    public EditText etEmailAccount, etEmailPwd;
    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean isPwdShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.he_login_email_regist, null);
        initView(view);
        return view;
    }

    private void initView(View view) {

        etEmailAccount = (EditText) view.findViewById(RR.id(getContext(), "he_account_email_et_regist_account"));
        etEmailPwd = (EditText) view.findViewById(RR.id(getContext(), "he_account_email_et_regist_accountpwd"));

        emailRegist = (TextView) view.findViewById(RR.id(getContext(), "he_account_email_btn_regist_getcode"));


        pwdShow = (ImageView) view.findViewById(RR.id(getContext(), "he_account_email_iv_regist_accountpwd"));
        pwdShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Masking needs the password variation OR-ed onto the text class; setting only the
                // bare text class is what turns masking off.
                if(isPwdShow){//显示->隐藏
                    pwdShow.setBackgroundResource(R.drawable.he_pwd_hide);
                    etEmailPwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPwdShow = false;
                }else{//隐藏->显示
                    pwdShow.setBackgroundResource(R.drawable.he_pwd_show);
                    etEmailPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    isPwdShow = true;
                }
            }
        });

        emailRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码
                getCodeByEmail();

            }
        });

        // The host's fields are read only when setActivity has supplied a host; otherwise both
        // values stay empty.
        String focusEmail = "";
        if(activity!=null){
            focusEmail = activity.focusEmail;
        }
        String email = "";
        if(activity!=null){
            email = activity.email;
        }
        // A forced address wins over a remembered one and is made unfocusable, so the user cannot
        // edit it. A remembered address is only a default that the user may change.
        if(!TextUtils.isEmpty(focusEmail)){
            etEmailAccount.setText(focusEmail);
            etEmailAccount.setFocusable(false);
            etEmailAccount.setFocusableInTouchMode(false);
        }else if (!TextUtils.isEmpty(email)){
            etEmailAccount.setText(email);
        }

        etEmailAccount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested on press and false is returned, so the EditText still
                // receives the touch and handles the cursor and keyboard as usual. On the locked
                // address field the request has no effect because the field is not focusable.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    etEmailAccount.requestFocus();
                    HeLog.d("[HeFragment] etEmailAccount 获取焦点");

                }
                return false;

            }
        });

        etEmailPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    etEmailPwd.requestFocus();
                    HeLog.d("[HeFragment] etEmailPwd 获取焦点");
                }
                return false;

            }
        });
    }

    /**
     * Validates the input and then sends the code request. Whatever the outcome, the callback
     * hides the loading dialog before anything else.
     */
    private void getCodeByEmail() {

        String emailAccount = etEmailAccount.getText().toString();
        String pwd = etEmailPwd.getText().toString();

        // Emptiness is checked on the raw text, and the address is trimmed only afterwards; the
        // password is never trimmed.
        if(TextUtils.isEmpty(emailAccount)) {
            Toast.makeText(getActivity(), RR.stringTo(getActivity(), "he_login_error_account_formeterror"), Toast.LENGTH_SHORT).show();
            return;
        }
        if(!valStr(pwd)){
            Toast.makeText(getActivity(), RR.stringTo(getActivity(), "he_login_error_pwd_formeterror"), Toast.LENGTH_SHORT).show();
            return;
        }

        // The value that this before step returns is passed back to the matching after step,
        // whichever way the request ends.
        long beforetime = dcStep(DcStep.GET_CODE.getBefore(), "", "",0);
        final String email = emailAccount.trim();

        UIUtils.showLoadingDialog(getActivity());

        Parameter parameter = new Parameter();
        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", "email");
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("mail", email);
        parameter.add("clientIp", NetworkUtils.getIpAddress(getActivity()));
        parameter.add("source", "register");
        parameter.add("serverNode", HeSDKBuilder.getInstance().getServerNode());

        // The request is signed with the init IV and secret held by HeSDKBuilder. The callback
        // runs later, so the captured email and pwd are the values read at tap time.
        HeSDKUserCenterHelper.getInstance().getCodeByEmail(getActivity(), parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode code, String result) {
                UIUtils.hideLoadingDialog(getActivity());
                if(code == HeSDKNetCallback.ResultCode.SUCCESS) {
                    HeLog.d("[HeFragment] 获取验证码成功");

                    dcStep(DcStep.GET_CODE.getAfter(), "success", "",beforetime);

                    try {
                        JSONObject data = new JSONObject(result);
                        // optInt yields 0 for a missing or non-numeric field, so an empty JSON
                        // object stores a code length and cooldown of 0. If result is not JSON at
                        // all, the constructor throws and the catch only prints the error. In that
                        // case the host is neither updated nor switched.
                        int codeLength = data.optInt("codeLength");
                        int coolDownSeconds = data.optInt("coolDownSeconds");
                        HeSDKBuilder.getInstance().setCodeLength(codeLength);
                        HeSDKBuilder.getInstance().setCoolDownSeconds(coolDownSeconds);
                        if(activity!=null){
                            activity.email = email;
                            activity.pwd = pwd;
                            // Index 3 is the code-entry fragment in the host's list, which is
                            // ordered mobile, email, register, code.
                            activity.changeTab(3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // The failure reply text is both recorded as the step detail and shown to the
                    // user.
                    dcStep(DcStep.GET_CODE.getAfter(), "failed", result,beforetime);
                    HeLog.d("[HeFragment] 获取验证码失败");
                    toastMsg(getActivity(), result);
                }
            }
        });
    }

}
