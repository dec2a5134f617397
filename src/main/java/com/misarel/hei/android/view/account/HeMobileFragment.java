/*
 * Collects a country calling code and phone number, requests a login verification code, and on
 * success hands the number to the host activity's code-entry tab. onCreateView runs initData
 * before initView because the country list adapter is built from the list that initData fills from
 * the countrycode.json asset. Tapping the code selector shows the country list. Picking a row
 * hides the list and writes "+" plus that country's code into the selector, which getVerifyCode
 * reads back without the plus. The server's code length and cooldown are stored on the SDK builder
 * before the tab switch.
 */
package com.misarel.hei.android.view.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.MyBaseAdapter;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeMobileFragment extends HeBaseFragment {

    private EditText etPhoneNum;
    private RelativeLayout close;
    private TextView select;
    private TextView next;
    private TextView loginByPwd;
    private ListView listCountry;
    /**
     * Filled by initData from the asset. Row positions in listCountry index directly into this
     * list.
     */
    private List<HeCountryInfo> countrys;
    /**
     * Number in "code-number" form. It is set before the request and copied to activity.phone once
     * a code is sent.
     */
    private String phone;
    private JSONArray array;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.he_login_phonenum_home, null);
        initData();
        initView(v);
        return v;
    }

    private void initView(View v) {
        etPhoneNum = v.findViewById(RR.id(getContext(), "he_account_et_code"));
        close = v.findViewById(RR.id(getContext(), "he_account_home_close"));
        select = v.findViewById(RR.id(getContext(), "he_account_tv_code_select"));
        next = v.findViewById(RR.id(getContext(), "he_account_btn_confirm"));
        loginByPwd = v.findViewById(RR.id(getContext(), "he_account_btn_pwd_accout"));
        listCountry = v.findViewById(RR.id(getContext(), "he_account_lv_country"));
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listCountry.setVisibility(View.VISIBLE);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        loginByPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.changeTab(1);
                }
            }
        });
        // The password-login entry gets a tab-1 handler but is hidden right after, so this screen
        // does not show it.
        loginByPwd.setVisibility(View.GONE);
        MyBaseAdapter adapter = new MyBaseAdapter(getContext(), countrys);
        listCountry.setAdapter(adapter);
        listCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listCountry.setVisibility(View.GONE);
                // The selector text becomes e.g. "+86", and getVerifyCode strips the "+" to
                // recover "86".
                select.setText("+" + countrys.get(position).getCountryCode());
            }
        });
    }

    // 获取验证码
    private void getVerifyCode() {
        //获取用户输入号码
        String phone = etPhoneNum.getText().toString();
        // replace removes every "+", so "+86" gives "86". The phone input itself is read
        // untrimmed.
        String code = select.getText().toString().replace("+", "");
        //验证手机格式
        if ("86".equals(code) && !RegexUtils.isMobile(phone)) {
            HeLog.d("[HeFragment] 手机号格式错误");
            Toast.makeText(getContext(), RR.stringTo(getContext(), "he_login_phonenum_error"), Toast.LENGTH_SHORT).show();
            return;
        }
        long startTime = dcStep(DcStep.GET_CODE.getBefore(), "", "", 0);
        // Joins code and number with a hyphen: code "44" and input "7700" give "44-7700".
        this.phone = code + "-" + phone;
        UIUtils.showLoadingDialog(activity);
        Parameter params = new Parameter();
        params.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        params.add("channelName", "mobile");
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("phone", this.phone);
        params.add("ip", NetworkUtils.getIpAddress(getContext()));
        params.add("source", "login");
        HeSDKUserCenterHelper.getInstance().getVerifyCode(getContext(), params, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String data) {
                // The dialog is hidden first in both branches.
                UIUtils.hideLoadingDialog(activity);
                if (code == ResultCode.SUCCESS) {
                    HeLog.d("[HeFragment] 获取验证码成功");
                    dcStep(DcStep.GET_CODE.getAfter(), "success", "", startTime);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt yields 0 for a missing field. A JSON parse failure here skips the
                        // tab switch and only prints the stack trace, leaving the user on this
                        // screen after the success step was logged.
                        int codeLength = jsonObject.optInt("codeLength");
                        int coolDownSeconds = jsonObject.optInt("coolDownSeconds");
                        HeSDKBuilder.getInstance().setCodeLength(codeLength);
                        HeSDKBuilder.getInstance().setCoolDownSeconds(coolDownSeconds);
                        if (activity != null) {
                            activity.phone = HeMobileFragment.this.phone;
                            activity.changeTab(3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    dcStep(DcStep.GET_CODE.getAfter(), "failed", data, startTime);
                    HeLog.d("[HeFragment] 获取验证码失败 " + data);
                    // The raw response is shown through toastMsg, and the same data goes into the
                    // failed analytics step.
                    toastMsg(activity, data);
                }
            }
        });
    }

    /**
     * Maps each asset entry's "cn" to the country name and "phone_code" to the code. If the text
     * fails to parse, countrys stays empty but non-null, so the adapter can still be built.
     */
    private void initData() {
        countrys = new ArrayList<>();
        String countryData = CommonUtils.readAssetsTxt(activity, "countrycode.json");
        try {
            array = new JSONArray(countryData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                String cn = jsonObject.optString("cn");
                String phone_code = jsonObject.optString("phone_code");
                HeCountryInfo countryInfo = new HeCountryInfo();
                countryInfo.setCountryCode(phone_code);
                countryInfo.setCountryName(cn);
                countrys.add(countryInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
