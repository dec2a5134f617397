/*
 * Drives the phone-number login or bind screen. It wires the widgets, asks the presenter for the
 * country list and other login methods, and forwards login and verification-code requests to the
 * presenter. A RecyclerView country picker opens when the country code label is tapped and sets
 * currentCountryInfo, which both buttons read for the area code. The Get Code button is disabled
 * while a countdown runs, and setCodeText sets its enabled state, colour and resend text.
 */
package com.misarel.hei.android.view.passport;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.view.edit.SoftInputUtils;
import com.misarel.hei.android.view.passport.adapter.CountryAdapter;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

import java.util.List;

public class HePassportMobileFragment extends BasePassportFragment {
    public static final String TAG = "[HePassportMobileFragment] ";

    private RecyclerView countryRv;

    private TextView btnLogin;
    private TextView btnGetCode;
    private TextView countryCodeTv;
    private EditText phoneEt;
    /**
     * Tracks whether the country list is open; every visibility change of the list goes through
     * toggleShowCountryList, which flips this flag.
     */
    private boolean isShowCountry = false;
    // 当前选中的国家
    private HeCountryInfo currentCountryInfo;

    public HePassportMobileFragment(OnPassportDialogClickListener onPassportDialogClickListener) {
        super(onPassportDialogClickListener);
    }

    @Override
    protected int initLayoutRes() {
        return R.layout.he_fragment_passport_mobile;
    }


    @Override
    public void initView() {
        super.initView();
        btnLogin = getViewById(R.id.he_passport_btn_login);
        // Sends the number as area code, a hyphen, then the typed digits, e.g. country code 86 and
        // input 12345 give "86-12345"; it relies on renderCountryList having set
        // currentCountryInfo first.
        btnLogin.setOnClickListener(v -> {
            String mobileNum = phoneEt.getText().toString();
            String areaCode = currentCountryInfo.getCountryCode();
            String phoneNum = String.format("%s-%s", areaCode, mobileNum);
            String code = ((EditText) getViewById(R.id.he_passport_et_phone_code)).getText().toString();
            getPresenter().loginByMobile(phoneNum, code);
        });
        btnGetCode = this.<TextView>getViewById(R.id.he_passport_btn_getcode);
        // Unlike login, the code request passes the typed number and the area code as separate
        // arguments rather than joined.
        btnGetCode.setOnClickListener(v -> {
            String mobileNum = phoneEt.getText().toString();
            String areaCode = currentCountryInfo.getCountryCode();
            getPresenter().getCodeByMobile(mobileNum, areaCode);
        });
        // phoneEt is assigned after the listeners above, which works because the lambdas read it
        // only when clicked.
        phoneEt = this.<EditText>getViewById(R.id.he_passport_et_phone);
        countryRv = this.<RecyclerView>getViewById(R.id.he_passport_rv_country);
        countryRv.setLayoutManager(new LinearLayoutManager(requireContext()));
        countryCodeTv = this.<TextView>getViewById(R.id.he_passport_phone_country_code);
        countryCodeTv.setOnClickListener(v -> toggleShowCountryList());
        // 展示其他登录方式
        showOtherLoginList(getDcLoginCategory() != HeSDKAnalyticHelper.DcLoginCategory.BIND);
        // 设置按钮内容文字
        btnLogin.setText(RRUtils.string(requireContext(), getDcLoginCategory() == HeSDKAnalyticHelper.DcLoginCategory.BIND ?
                R.string.he_passport_bind : R.string.he_login));
    }

    /**
     * 切换展示隐藏国家列表
     */
    private void toggleShowCountryList() {
        // Opening the list disables the phone field and closing it re-enables it; the soft
        // keyboard is hidden either way.
        isShowCountry = !isShowCountry;
        countryRv.setVisibility(isShowCountry ? View.VISIBLE : View.GONE);
        phoneEt.setEnabled(!isShowCountry);
        SoftInputUtils.hideSoftInput(requireActivity());
    }

    @Override
    public void initData() {
        getPresenter().getCountryInfoList();
        // Uses the MOBILE channel name, "mobile", as the key for the other login methods.
        getPresenter().getOtherLoginMethod(PassportLoginType.MOBILE.getChannelName());
    }

    protected void renderCountryList(List<HeCountryInfo> countryInfoList, int selected) {
        // A null or empty list is ignored, leaving any earlier adapter and selection in place;
        // otherwise selected must be a valid index into the list.
        if (countryInfoList == null || countryInfoList.size() <= 0)
            return;
        CountryAdapter adapter = new CountryAdapter(countryInfoList, item -> {
            // Picking a row updates the selection and the "+code" label, then toggles, which
            // closes the list since rows can only be tapped while it is open.
            currentCountryInfo = item;
            countryCodeTv.setText(String.format("+%s", item.getCountryCode()));
            toggleShowCountryList();
        });
        countryRv.setAdapter(adapter);
        // The initial selection is set directly without toggling, so the list stays closed.
        currentCountryInfo = countryInfoList.get(selected);
        countryCodeTv.setText(String.format("+%s", currentCountryInfo.getCountryCode()));
    }


    /**
     * Moves focus to the code field and shows the starting seconds, e.g. sec 60 shows "60 s", then
     * starts the timer from getCountDownTimer and keeps it in countDownTimer.
     */
    public void startCountDown(int countryCode, int sec) {
        getViewById(R.id.he_passport_et_phone_code).requestFocus();
        btnGetCode.setEnabled(false);
        btnGetCode.setText(String.format("%s s", sec));
        countDownTimer = getCountDownTimer(sec).start();
    }

    @Override
    protected void setCodeText(String time, boolean enable) {
        btnGetCode.setEnabled(enable);
        // Enabled shows black text and disabled shows grey; the resend string is resolved by name
        // through RRUtils and formatted with time.
        btnGetCode.setTextColor(RRUtils.color(requireContext(), enable ? R.color.black : R.color.grey));
        btnGetCode.setText(requireContext().getResources().getString(RRUtils.string(requireContext(), R.string.he_passport_code_resend), time));
    }

    @Override
    protected boolean showBackView() {
        // The back view shows when the fragment manager has entries to pop, or when loginSource is
        // set and the category is not BIND.
        return getParentFragmentManager().getBackStackEntryCount() > 0 || (loginSource != null && getDcLoginCategory() != HeSDKAnalyticHelper.DcLoginCategory.BIND);
    }

    @Override
    protected PassportLoginType loginType() {
        return PassportLoginType.MOBILE;
    }

    @Override
    protected boolean showCloseView() {
        return true;
    }
}
