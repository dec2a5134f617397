/*
 * Shows the email verification-code step of email registration. The account, password, code length
 * and cooldown arrive in a bundle, read in onCreate or pushed later through setCustomArguments;
 * initData then shows the tip with the account and starts the resend countdown. Confirm sends the
 * stored account, password and last completed code to the presenter's registerByEmail.
 */
package com.misarel.hei.android.view.passport;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;

import com.misarel.hei.android.view.edit.VerificationCodeInputView;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

/**
 * @desc : 邮箱验证码
 */
public class HePassportEmailCodeFragment extends BasePassportFragment {

    private TextView btnConfirm;
    private TextView btnGetCode;
    private String emailAccount;
    private String pwd;
    private int codeLength;
    private int coolDownSeconds;
    /**
     * Set only when the input view reports a complete code, so it is null until the user has typed
     * a full code.
     */
    private String codeNum;

    public void setAg(String emailAccount, String pwd, int codeLength, int coolDown) {
        this.emailAccount = emailAccount;
        this.pwd = pwd;
        this.codeLength = codeLength;
        this.coolDownSeconds = coolDown;
    }


    public HePassportEmailCodeFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_email_code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setCustomArguments(getArguments());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // retry button
        btnGetCode = (TextView) getViewById(R.id.he_passport_retry_email_code_resend);
        // Underlines the resend text so it looks like a link; anti-aliasing keeps that underline
        // smooth.
        btnGetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnGetCode.getPaint().setAntiAlias(true);
        // code editText
        VerificationCodeInputView editText = (VerificationCodeInputView) getViewById(R.id.he_passport_et_email_code);
        editText.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onInput() {
            }

            @Override
            public void onComplete(String code) {
                codeNum = code;
            }
        });
        btnConfirm = (TextView) getViewById(R.id.he_passport_btn_confirm);
        btnConfirm.setOnClickListener(view -> {
            if (getPresenter() != null) {
                // Sends whatever code was last completed, or null if no code has been completed
                // yet.
                getPresenter().registerByEmail(emailAccount, pwd, codeNum);
            }
        });
    }

    @Override
    protected void initData() {
        // title info
        ((TextView) getViewById(R.id.he_passport_email_tip)).setText(requireContext().getResources().getString(RRUtils.string(requireContext(), R.string.he_passport_email_send_tip), emailAccount));
        // 开启设置倒计时
        startCountDown(codeLength, coolDownSeconds);
    }

    public void startCountDown(int codeLength, int coolDownSeconds) {
        // Resend stays disabled until setCodeText reports that the countdown has finished; the
        // label starts as, for example, "60 s".
        btnGetCode.setEnabled(false);
        btnGetCode.setText(String.format("%s s", coolDownSeconds));
        countDownTimer = getCountDownTimer(coolDownSeconds).start();
    }

    @Override
    protected void setCodeText(String code, boolean resend) {
        super.setCodeText(code, resend);
        btnGetCode.setEnabled(resend);
        // While counting, the code text is shown in brackets after the resend label; once resend
        // is allowed the suffix is empty and the button is enabled again.
        String seconds = resend ? "" : "(" + code + ")";
        btnGetCode.setText(requireContext().getResources().getString(RRUtils.string(requireContext(), R.string.he_passport_code_resend), seconds));
    }

    public void setCustomArguments(Bundle arguments) {
        // Missing keys fall back to an empty account and password, a 6-digit code and a 60-second
        // cooldown.
        emailAccount = arguments.getString("emailAccount", "");
        pwd = arguments.getString("pwd", "");
        codeLength = arguments.getInt("codeLength", 6);
        coolDownSeconds = arguments.getInt("coolDownSeconds", 60);
    }

    @Override
    protected boolean showBackView() {
        return true;
    }

    @Override
    protected PassportLoginType loginType() {
        // The code step has no login channel of its own.
        return null;
    }
}
