/*
 * Pairs the passport dialog's view with its presenter: the presenter side takes login,
 * registration, code and lookup requests, and the view side offers loading, toast, countdown and
 * render callbacks for showing results.
 */
package com.misarel.hei.android.view.passport;

import android.content.Context;

import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;

import java.util.List;

public interface PassportContract {

    interface IHePassportDialogView {

        void goEmailCode(String account, String password, int type, int mRegisterValue);

        Context getViewContext();

        void showLoading();

        void hideLoading();

        /**
         * Same parameters as the mobile fragment's startCountDown: a country code and the
         * countdown length in seconds.
         */
        void startMobileCountDown(int countryCode, int sec);

        void closeDialog();

        void toast(String message);

        void renderOtherLogins(PassportLoginType loginType, List<PassportLoginType> otherLogins);

        /**
         * selected is an index into countryInfoList marking the country chosen at first.
         */
        void renderCountryList(List<HeCountryInfo> countryInfoList, int selected);
    }

    interface HePassportPresenter {

        void loginByEmail(String email, String password);

        void getCodeByEmail(String email, String key);

        void getCodeByMobile(String mobileNumber, String areaCode);

        void registerByEmail(String email, String passwd, String code);

        /**
         * The mobile fragment passes mobileNumber here as the joined "areaCode-number" string,
         * while getCodeByMobile gets the two parts separately.
         */
        void loginByMobile(String mobileNumber, String code);

        void getOtherLoginMethod(String key);

        void dcLogin(String codeResult, String platform, String token);

        void getCountryInfoList();

        boolean isCheckPrivacy();

        void setCheckPrivacy(boolean checkPrivacy);

        String getProtocolUrl();

        String getAgreementUrl();

        void onDestroy();

        HeSDKAnalyticHelper.DcLoginCategory getDcLoginCategory();

        void setDcLoginCategory(HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory);

        /**
         * Overload of dcLogin taking only the step id; result and message are sent empty.
         */
        void dcLogin(String stepId);
    }
}
