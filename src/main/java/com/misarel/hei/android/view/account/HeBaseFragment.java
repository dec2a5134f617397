/*
 * Provides the shared base for account-screen fragments. It holds the host account activity and a
 * mobile-or-email flag, both set through setters, offers a password format check, turns server
 * error responses into localized toasts, and reports analytics steps. Subclasses call dcStep
 * before and after a request, passing the first call's returned timestamp as the second call's
 * start time so the duration is measured. The activity reference is cleared in onDestroy, so
 * dcStep must only run while the fragment is alive.
 */
package com.misarel.hei.android.view.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;

import org.json.JSONObject;

public class HeBaseFragment extends Fragment {

    /**
     * Prefix for log lines written by this fragment and its subclasses.
     */
    public static final String TAG = "[HeFragment] ";

    /**
     * True selects the mobile channel and false the email channel; dcStep and subclasses branch on
     * it.
     */
    public boolean mobileLogin;

    /**
     * Host activity set through setActivity; dcStep reads its dcLoginCategory, so it must be set
     * before any analytics step is recorded.
     */
    public HeSDKAccountActivity activity;

    public void setActivity(HeSDKAccountActivity activity) {
        this.activity = activity;
    }

    public void setMobileLogin(boolean mobileLogin) {
        this.mobileLogin = mobileLogin;
    }


    public void onDestroy() {

        super.onDestroy();

        // After the reference is cleared, dcStep must not be called, since it reads
        // activity.dcLoginCategory.
        activity = null;
    }

    /**
     * Accepts 8 to 16 ASCII letters and digits, and the two lookaheads reject strings made only of
     * digits or only of letters; for example "abc12345" passes, "12345678" and "abcdefgh" fail,
     * and "abc1234" fails for having seven characters. Null or empty input returns false before
     * the regex runs.
     */
    public boolean valStr(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        } else {
            boolean isValid = password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
            return isValid;
        }
    }

    /**
     * 返回按钮 子Fragment进行实现
     * @param activity
     */
    public void onBack(Activity activity) {

    }

    /**
     * 接管登录操作的fragment都接口报错处理
     * @param activity
     * @param errorMsg
     */
    public  void toastMsg(Activity activity,String errorMsg){
        HeLog.d(TAG+ "登录失败" + errorMsg);

        // An empty message skips parsing and shows the common error text.
        if (TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(activity,
                    RR.stringTo(activity, "he_login_error_common"),
                    Toast.LENGTH_SHORT).show();
        } else {

            try {
                JSONObject jsonObject = new JSONObject(errorMsg);
                // optInt yields 0 when "code" is missing or not numeric, and 0 falls through to
                // the common message.
                int errorCode = jsonObject.optInt("code");

                // Each recognised code selects its own string resource, and any unlisted code uses
                // the common one.
                if (errorCode == 29) {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_code_empty"),
                            Toast.LENGTH_SHORT).show();
                } else if (errorCode == 32) {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_code_invalid"),
                            Toast.LENGTH_SHORT).show();

                } else if (errorCode == 39) {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_regist_duplicate"),
                            Toast.LENGTH_SHORT).show();

                } else if (errorCode == 40) {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_account_noexist"),
                            Toast.LENGTH_SHORT).show();

                } else if (errorCode == 41) {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_email_invalid"),
                            Toast.LENGTH_SHORT).show();

                } else if (errorCode == 42) {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_send_limit"),
                            Toast.LENGTH_SHORT).show();

                } else if (errorCode == 43) {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_email_configerror"),
                            Toast.LENGTH_SHORT).show();

                } else if (errorCode == 44) {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_email_senderror"),
                            Toast.LENGTH_SHORT).show();

                } else if (errorCode == 45) {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_account_pwderror"),
                            Toast.LENGTH_SHORT).show();

                } else if (errorCode == 46) {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_pwd_formeterror"),
                            Toast.LENGTH_SHORT).show();

                } else if (errorCode == 47) {
                    Toast.makeText(activity,
                            RR.stringTo(activity, "he_login_error_sdk"),
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(activity,
                            RR.stringTo(activity,
                                    "he_login_error_common"),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception pE) {
                // Input that is not JSON, such as a plain text message, ends up here and still
                // produces the common toast.
                pE.printStackTrace();
                Toast.makeText(activity,
                        RR.stringTo(activity, "he_login_error_common"),
                        Toast.LENGTH_SHORT).show();

            }
        }
    }


    /**
     * Records one analytics step and returns the current time in milliseconds. When startTime is 0
     * or less the cost is 0; otherwise it is now minus start, so a start of 1000 and a now of 1250
     * give 250. Bind flows report through dcBind with the current user, and all other categories
     * report through dcLogin with the temporary user's source and sub-channel.
     */
    public long dcStep(String step, String result, String error, long startTime) {
        long curTime = System.currentTimeMillis();
        long timeCost = 0;
        if (startTime > 0) {
            timeCost = curTime - startTime;
        }
        if (activity.dcLoginCategory == HeSDKAnalyticHelper.DcLoginCategory.BIND) { // 绑定事件
            HeSDKAnalyticHelper.getInstance().dcBind(
                    HeSDKUserInfoManager.getInstance().getUser().getFrom(),
                    (mobileLogin ? HeLoginChannel.mobile : HeLoginChannel.email).name(),
                    HeSDKUserInfoManager.getInstance().getUser().getChannelUid(),
                    "", step, error, result, curTime, timeCost
            );
        } else {
            HeSDKAnalyticHelper.getInstance().dcLogin(
                    activity.dcLoginCategory,
                    HeSDKUserInfoManager.getInstance().getTempUser().getFrom(),
                    HeSDKUserInfoManager.getInstance().getTempUser().getSubChannelName(),
                    step, result, error, HeSDKUserInfoManager.getInstance().getUser().getChannelUid(),
                    false, HeSDKBuilder.getInstance().getLogIndex(), curTime, timeCost
            );
        }
        // Returning the timestamp lets callers pass it back as startTime for the matching
        // after-step.
        return curTime;
    }

}
