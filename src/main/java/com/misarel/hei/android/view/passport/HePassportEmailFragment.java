/*
 * Shows the email screen, used both to log in and to bind an email, depending on the analytics
 * category the base fragment reports. Login reads the account and password fields and hands them
 * to the presenter's loginByEmail; register hands the same fields to getCodeByEmail. In BIND mode
 * the other-login list, register button, guideline and tip are hidden and the button is
 * relabelled, and initData asks the presenter for the other login methods of the email channel.
 */
package com.misarel.hei.android.view.passport;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

/**
 * @desc : 邮箱登录
 */
public class HePassportEmailFragment extends BasePassportFragment {
    public static final String TAG = "[HePassportEmailFragment] ";

    public HePassportEmailFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_email;
    }

    @Override
    public void initView() {
        super.initView();
        //login button
        getViewById(R.id.he_passport_btn_login).setOnClickListener(view -> loginByEmail());
        // register button
        getViewById(R.id.he_passport_btn_register).setOnClickListener(view -> {
            // The fields are read at click time, so the values sent are what is typed when the
            // button is pressed.
            String account = ((EditText) getViewById(R.id.he_passport_et_email)).getText().toString();
            String pwd = ((EditText) getViewById(R.id.he_passport_et_pwd)).getText().toString();
            if (getPresenter() != null) {
                getPresenter().getCodeByEmail(account, pwd);
            }
        });


        // Other login methods are offered only outside BIND mode.
        boolean showOtherLoginList = getDcLoginCategory() != HeSDKAnalyticHelper.DcLoginCategory.BIND;

        showOtherLoginList(showOtherLoginList);
        // other info. 绑定状态, 需要隐藏 register.
        int gone = getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? View.GONE : View.VISIBLE;
        getViewById(R.id.he_passport_btn_register).setVisibility(gone);
        getViewById(R.id.btn_guideline).setVisibility(gone);
        getViewById(R.id.he_passport_email_tip).setVisibility(gone);
        // 改变 title 文案
        ((TextView) getViewById(R.id.he_passport_email_tip)).setText(RRUtils.stringTo(requireContext(), getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? R.string.he_passport_email_bind_tip : R.string.he_passport_email_login_tip));
        ((TextView) getViewById(R.id.he_passport_btn_login)).setText(RRUtils.string(requireContext(), getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ? R.string.he_passport_bind : R.string.he_login));
    }

    @Override
    protected void initData() {
        // 获取其他登录方式.
        getPresenter().getOtherLoginMethod(PassportLoginType.EMAIL.getChannelName());
    }


    private void loginByEmail() {
        String account = ((EditText) getViewById(R.id.he_passport_et_email)).getText().toString();
        String pwd = ((EditText) getViewById(R.id.he_passport_et_pwd)).getText().toString();
        if (getPresenter() != null) {
            getPresenter().loginByEmail(account, pwd);
        }
    }

    @Override
    protected boolean showBackView() {
        // Back shows whenever the dialog has a screen to pop, and also at the root when a login
        // source is set outside BIND mode.
        return getParentFragmentManager().getBackStackEntryCount() > 0 || (loginSource != null && getDcLoginCategory() != HeSDKAnalyticHelper.DcLoginCategory.BIND);
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.EMAIL;
    }
}
