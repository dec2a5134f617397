/*
 * Offers to reuse an identity record already on file. The prompt text comes from
 * "otherRealNameInfo" in the intent JSON, and on confirm only that record's id is submitted
 * through the same certification call used by the manual form. A verified result is reported
 * through onNameConfirm and the prompt closes. Any failure hands off to HeSDKNameActivity,
 * forwarding the untouched intent JSON so the form can read its own popup text from it. Rename
 * skips the request; when he_namesync_showui is false it reports an unverified result instead of
 * opening the form.
 */
package com.misarel.hei.android.view.account;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeiNameCode;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.LocaleUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.certification.HeSDKCertHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HeSDKNameAyncActivity extends AppCompatActivity {


    public static final String TAG = "[HeSDKName] ";
    private String title;
    private String content;
    private String appName;
    private String message;

    /**
     * Id of the record on file, sent as fastRealNameId; it stays null when the JSON lacks
     * otherRealNameInfo.
     */
    private String id_2;
    private ImageButton close;

    private TextView tips;
    private TextView titlemsg;
    private TextView rename;
    private TextView submit;

    /**
     * Defaults to true when the intent omits the extra, so rename then opens the manual form.
     */
    private boolean isShowUi = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String orientation = HeSDKBuilder.getInstance().getOrientation();
        if (Build.VERSION.SDK_INT != 26) {    //8.0的手机不调用setOrientation方法
            if (orientation.equals("landscape")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation.equals("portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }


        if(HeSDKBuilder.getInstance().isFocusChinese())
            LocaleUtils.setAppChanese(this);
        HeSDKBuilder.getInstance().setResumeName(true);
        setContentView(R.layout.he_namesync);
        isShowUi = getIntent().getBooleanExtra("he_namesync_showui", true);
        // Kept as the raw string because goName forwards it unchanged under "he_name_tips".
        message = getIntent().getStringExtra("he_namesync_nameinfo");
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject obj = jsonObject.optJSONObject("otherRealNameInfo");
                if (obj != null) {
                    id_2 = obj.optString("id");
                    appName = obj.optString("appName");
                    content = obj.optString("content");
                    title = obj.optString("title");
                }

            } catch (JSONException e) {
                // Reports a "-2" cancel, yet the prompt still opens with the layout's texts, and
                // id_2 stays null.
                HeSDKCubeHelper.getInstance().onNameCancel("", "", "-2");
            }
        }
        initView();
        initEvent();
    }

    private void initEvent() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are logged empty because nothing is typed on this screen.
                HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.NAMEASYNC_COMFIRM.getValue(), null, null, null, "", "", "");
                realName(id_2);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HeSDKCubeHelper.getInstance().onNameCancel("", "", "");
                finish();
            }
        });

        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.NAMEASYNC_RENAME.getValue(), null, null, null, "", "", "");
                if(!isShowUi){
                    // The prompt closes after the callback so that no second result is sent.
                    HeSDKBuilder.getInstance().setResumeName(false);
                    // Reports an unverified result with age -1 and no data in place of showing the
                    // form.
                    HeSDKCubeHelper.getInstance().onNameConfirm(false,-1,null);
                    finish();
                    return;
                }
                goName();
            }
        });
    }

    private void initView() {
        titlemsg = findViewById(R.id.he_namesync_tv_title);
        tips = findViewById(R.id.he_namesync_tv_msg);
        close = findViewById(R.id.he_namesync_btn_close);
        submit = findViewById(R.id.he_namesync_btn_confirm);
        rename = findViewById(R.id.he_namesync_btn_rename);

        if (!TextUtils.isEmpty(content)) {
            tips.setText(content);
        }
        if (!TextUtils.isEmpty(title)) {
            titlemsg.setText(title);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void realName(String id) {
        long before = 0;
        UIUtils.showLoadingDialog(HeSDKNameAyncActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
            // With org.json, putting a null value removes the key, so a null id_2 sends a request
            // with no fastRealNameId at all.
            jsonObject.put("fastRealNameId", id);
            jsonObject.put("agreeToShare", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captured through finalBefore so the callback can pair the after event with this one.
        before = HeSDKCubeHelper.getInstance().dcCubeRequest(DcStep.CUBE_REALNAMES.getBefore(), null, 0);

        long finalBefore = before;
        HeSDKCertHelper.getInstance().addForCube2(this, jsonObject, new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode code, String result) {
                UIUtils.hideLoadingDialog(HeSDKNameAyncActivity.this);
                if (code == ResultCode.SUCCESS) {
                    HeSDKCubeHelper.getInstance().dcCubeRequest(DcStep.CUBE_REALNAMES.getAfter(), null, finalBefore);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status");
                        // Status 1 or 2 means verified; any other value, including 0 when the key
                        // is missing, falls back to the manual form.
                        if (status == 1 || status == 2) {
                            int age = jsonObject.optInt("age");
                            HeLog.d(TAG + "实名成功 " + result);
                            HeSDKCubeHelper.getInstance().onNameConfirm(true, age, jsonObject);
                            HeSDKBuilder.getInstance().setResumeName(false);
                            finish();
                        } else {
                            HeLog.e(TAG + "addForCube realnames  failed status ： " + status);
                            // Failed status, unparsable response and network failure all end in
                            // goName, so the user can still enter details by hand.
                            goName();
                        }
                    } catch (JSONException e) {
                        goName();
                    }

                } else {
                    HeLog.d(TAG + "实名失败");
                    // On network failure the before step is reported again, this time with the
                    // response text and the earlier return value.
                    HeSDKCubeHelper.getInstance().dcCubeRequest(DcStep.CUBE_REALNAMES.getBefore(), result, finalBefore);
                    goName();
                }
            }
        });
    }

    /**
     * Logs that the manual form is shown, opens it with the original message, and finishes so this
     * prompt does not stay underneath. The form sets setResumeName(true) again in its own
     * onCreate.
     */
    private void goName() {
        HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.SHOW_NAME_UI.getValue(), null, null, null, "", "", "");
        Intent intent = new Intent(this, HeSDKNameActivity.class);
        intent.putExtra("he_name_tips", message);
        startActivity(intent);
        finish();
    }
}
