/*
 * Shows a full-screen identity form that collects a name and an ID number, checks them locally,
 * submits them to HeSDKCertHelper and reports the outcome through HeSDKCubeHelper. onCreate parses
 * optional popup text from the intent before calling initView, because initView applies that text.
 * initEvent then wires the buttons and field listeners. On a verified response the caller gets
 * onNameConfirm and the screen closes; any other outcome shows a toast and keeps the form open. In
 * portrait the ID field uses an in-app KeyboardUtil keyboard, and the scroll view is moved above
 * it while that field has focus.
 */
package com.misarel.hei.android.view.account;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeLoginSubChannel;
import com.misarel.hei.android.constants.HeiNameCode;
import com.misarel.hei.android.update.SoftHideKeyBoardUtil;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.LocaleUtils;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.android.view.edit.DensityUtils;
import com.misarel.hei.android.view.edit.HeClearEditText;
import com.misarel.hei.android.view.keyboard.KeyboardUtil;
import com.misarel.hei.android.view.utils.CustomTagHandler;
import com.misarel.hei.common.SdkClient;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.certification.HeSDKCertHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so the activity itself can be attached to the background layout and
 * scroll view in portrait, where a touch clears focus and closes both keyboards.
 */
public class HeSDKNameActivity extends AppCompatActivity  implements View.OnTouchListener {


    public static final String TAG = "[HeSDKName] ";
    /**
     * titlemsg and content come from the "popupInfo" object of the intent JSON; they stay null
     * when the extra is empty or lacks that object.
     */
    private String titlemsg;
    private String content;
    private String message;

    private HeClearEditText name;
    private HeClearEditText idNum;
    private ImageView close;

    private TextView tips;
    private TextView title;
    private TextView submit;
    private TextView switchAccount;

    /**
     * Created lazily on the first focus of the ID field, which only happens in portrait, so every
     * use must check it for null.
     */
    private KeyboardUtil keyboardUtil;
    private RelativeLayout bottomView, relativeLayout;
    private ScrollView sc;

    /**
     * True only when the orientation is "portrait" and the SDK level is not 26, because the switch
     * that sets it is skipped on level 26.
     */
    private boolean isPortrait = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework requires window features to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String orientation = HeSDKBuilder.getInstance().getOrientation();
        if (Build.VERSION.SDK_INT != 26) {    //8.0的手机不调用setOrientation方法
            switch (orientation) {
                case "portrait":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isPortrait = true;
                    break;
                case "landscape":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }
        }

        // Runs before setContentView, so whatever locale change it makes is in place when the
        // layout is inflated.
        if(HeSDKBuilder.getInstance().isFocusChinese())
        LocaleUtils.setAppChanese(this);
        HeSDKBuilder.getInstance().setResumeName(true);
        setContentView(R.layout.he_nameverify);
        SoftHideKeyBoardUtil.assistActivity(HeSDKNameActivity.this);


        //设置全屏，并隐藏虚拟按键
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Re-applies the immersive flags whenever the system clears the fullscreen bit, for
        // example after the user swipes the system bars into view.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
        message = getIntent().getStringExtra("he_name_tips");
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject obj = jsonObject.optJSONObject("popupInfo");
                if (obj != null) {
                    // optString returns an empty string for a missing key, so the isEmpty checks
                    // in initView then leave the layout's default texts in place.
                    content = obj.optString("content");
                    titlemsg = obj.optString("title");
                }

            } catch (JSONException e) {
                // A malformed extra reports a cancel with code "-2", but onCreate continues and
                // the form still opens with the default texts.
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
                String nameStr = name.getText().toString();
                String idNumStr = idNum.getText().toString();

                // Every tap is logged, even with invalid input. CUBE_QUERY below is logged only
                // once local checks pass.
                HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.COMFIRM_CLICK.getValue(), null, null, null, nameStr, idNumStr, "");

                // Checks run in this order: both fields non-empty, then name longer than one
                // character, then RegexUtils.checkIdCard. For example, a name of "A" with any ID
                // stops at the length toast and no request is sent.
                if (!TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(idNumStr)) {
                    if (nameStr.length() == 1) {
                        Toast.makeText(HeSDKNameActivity.this, "姓名格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!RegexUtils.checkIdCard(idNumStr)) {
                        HeLog.d(TAG + "身份证号格式不正确");
                        Toast.makeText(HeSDKNameActivity.this, "身份证号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Logged only after all local checks pass, immediately before the request is
                    // made.
                    HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.CUBE_QUERY.getValue(), null, null, null, nameStr, idNumStr, "");
                    realName(idNumStr, nameStr);
                } else {
                    Toast.makeText(HeSDKNameActivity.this, "请输入正确的身份信息", Toast.LENGTH_SHORT).show();
                }

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the typed values with an empty code. This differs from the "-2" sent when
                // the intent JSON cannot be parsed.
                HeSDKCubeHelper.getInstance().onNameCancel(name.getText().toString(), idNum.getText().toString(), "");
                finish();
            }
        });

        // Only the name field is wired here. Focus events for the ID field are logged by the
        // listener installed in hideInputType, so in landscape they are not logged at all.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.ET_NAME_FOCUS.getValue(), null, null, null, name.getText().toString(), idNum.getText().toString(), "");
                } else {
                    HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.ET_NAME_UNFOCUS.getValue(), null, null, null, name.getText().toString(), idNum.getText().toString(), "");
                }
            }
        });

        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without calling onNameCancel. Only the account switch is requested before
                // the screen finishes.
                SdkClient.switchSdkAccount(HeLoginSubChannel.OneKey.getLowerName());
                finish();
            }
        });
    }

    private void initView() {
        name = findViewById(R.id.he_verify_et_name);
        idNum = findViewById(R.id.he_verify_et_id);
        tips = findViewById(R.id.he_verify_tv_msg);
        title = findViewById(R.id.he_verify_tv_title);
        close = findViewById(R.id.he_verify_btn_close);
        submit = findViewById(R.id.he_verify_btn_confirm);
        bottomView = findViewById(R.id.he_rel_keyboard);
        relativeLayout = findViewById(R.id.he_rel_namevarify);
        sc = findViewById(R.id.he_sc_namevarify);
        switchAccount = findViewById(R.id.he_verify_btn_switch);
        // With the close button hidden and back swallowed in onKeyDown, the only ways off this
        // screen are a verified result or the account switch.
        if(HeSDKBuilder.instance.isVarifySwitch()){
            close.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(content)) {
            tips.setMovementMethod(LinkMovementMethod.getInstance());
            String left = "span";
            String right = "myspan";
            // Every occurrence of "span" is renamed, so "<span>x</span>" becomes
            // "<myspan>x</myspan>". Html.fromHtml does not handle the renamed tag itself and hands
            // it to CustomTagHandler. LinkMovementMethod makes any links in the result clickable.
            String replace = content.replace(left, right);
            tips.setText(Html.fromHtml(replace,
                    null,
                    new CustomTagHandler(HeSDKNameActivity.this, tips.getTextColors())));
            tips.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (!TextUtils.isEmpty(titlemsg)) {
            title.setText(titlemsg);
        }

        // In landscape the system keyboard is used and no touch listeners are attached.
        if (isPortrait) {
            hideInputType(idNum);
            relativeLayout.setOnTouchListener(this);
            sc.setOnTouchListener(this);
        }
        // Starts centered. hideInputType switches the layout to sit above the keyboard while the
        // ID field has focus, and switches it back afterwards.
        setScRole(true);
    }

    /**
     * Rebuilds the scroll view's layout params each time, with 30dp side margins. true centers it
     * in the parent; false centers it horizontally and places it above the he_rel_keyboard
     * container.
     */
    private void setScRole(boolean isCenterInparent) {
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtils.dp2px(this, 30);
        params.rightMargin = DensityUtils.dp2px(this, 30);
        if (isCenterInparent) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ABOVE, R.id.he_rel_keyboard);
            // Set as 50 raw pixels, whereas the side margins are converted from dp.
            params.bottomMargin = 50;
        }


        sc.setLayoutParams(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the form cannot be dismissed with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Suppresses the system keyboard for the whole window and for this field. The field's focus
     * listener then shows the in-app keyboard in its place.
     */
    private void hideInputType(EditText edText) {
        // 隐藏系统软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        edText.setShowSoftInputOnFocus(false);

        edText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Closes a system keyboard that may already be open, for example from the name
                    // field, before the in-app one appears.
                    hidenSoftInput(relativeLayout);

                    if (keyboardUtil == null) {
                        keyboardUtil = new KeyboardUtil(HeSDKNameActivity.this, HeSDKNameActivity.this);
                    }
                    // The single KeyboardUtil is re-bound to the field on every focus, so keys
                    // always go to the field that is currently focused.
                    keyboardUtil.setEditText(edText);
                    keyboardUtil.showKeyboard();
                    setScRole(false);
                    HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.ET_IDCARD_FOCUS.getValue(), null, null, null, name.getText().toString(), idNum.getText().toString(), "");

                } else {
                    if (keyboardUtil != null) {
                        keyboardUtil.hideKeyboard();

                    }
                    setScRole(true);
                    HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.ET_IDCARD_UNFOCUS.getValue(), null, null, null, name.getText().toString(), idNum.getText().toString(), "");
                }
            }
        });
    }

    //实名：gameUserId；idCard 用户身份证号码；name 用户姓名；agreeToShare 实名信息共享，true-共享，false-不共享
    private void realName(String idNum, String name) {
        // Replaced by the return value of dcCubeRequest below. finalBefore exists because the
        // anonymous callback can only capture effectively final locals.
        long before = 0;
        // The dialog is hidden at the start of the callback for every outcome, so it never stays
        // up after a response.
        UIUtils.showLoadingDialog(HeSDKNameActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameUserId", HeSDKUserInfoManager.getInstance().getGameUserId());
            // Upper-cases the ID, so a trailing lowercase "x" is sent as "X".
            jsonObject.put("idCard", idNum.toUpperCase());
            jsonObject.put("name", name);
            jsonObject.put("agreeToShare", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The returned value is passed back in the success branch so the before and after request
        // events can be paired.
        before = HeSDKCubeHelper.getInstance().dcCubeRequest(DcStep.CUBE_REALNAMES.getBefore(), null, 0);
        long finalBefore = before;
        HeSDKCertHelper.getInstance().addForCube2(this, jsonObject, new HeSDKNetCallback() {
            @Override
            public void onResult(HeSDKNetCallback.ResultCode code, String result) {
                // Logged before the result code is checked, so failed requests and unverified
                // results also record the raw response.
                HeSDKCubeHelper.getInstance().dcUserPassPortInfo(HeiNameCode.CUBE_QUERY_RESPONSE.getValue(), null, null, null, name, idNum, result);

                UIUtils.hideLoadingDialog(HeSDKNameActivity.this);
                if (code == ResultCode.SUCCESS) {
                    HeSDKCubeHelper.getInstance().dcCubeRequest(DcStep.CUBE_REALNAMES.getAfter(), null, finalBefore);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status");
                        // Only status 1 or 2 counts as verified. A missing status reads as 0
                        // through optInt and takes the failure branch.
                        if (status == 1 || status == 2) {
                            int age = jsonObject.optInt("age");
                            HeLog.d(TAG + "实名成功 " + result);
                            HeSDKCubeHelper.getInstance().onNameConfirm(true, age, jsonObject);
                            // Reported before finish, so the caller has the result by the time the
                            // form closes.
                            HeSDKBuilder.getInstance().setResumeName(false);
                            finish();

                        } else {
                            HeLog.e(TAG + "addForCube realnames  failed status ： " + status);
                            // Toasts are posted through runOnUiThread, so they are shown on the
                            // main thread whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HeSDKNameActivity.this, "实名失败,请检查您的实名信息", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(HeSDKNameActivity.this, "实名失败,请检查您的实名信息", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } else {
                    HeLog.d(TAG + "实名失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HeSDKNameActivity.this, "实名失败,请检查您的实名信息", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }


    /**
     * Uses the given view's window token. Any view attached to this window closes the system
     * keyboard.
     */
    private void hidenSoftInput(View ac) {
        InputMethodManager imm = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ac.getWindowToken(), 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        relativeLayout.setFocusable(true);
        relativeLayout.setFocusableInTouchMode(true);
        // Moving focus to the background layout takes focus off the ID field, which fires that
        // field's unfocus branch and restores the centered layout.
        relativeLayout.requestFocus();
        if (keyboardUtil != null) {
            keyboardUtil.hideKeyboard();
        }
        hidenSoftInput(relativeLayout);
        // Returns false so the touch is not consumed and the scroll view can still scroll.
        return false;
    }
}
