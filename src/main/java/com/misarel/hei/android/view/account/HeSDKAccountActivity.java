/*
 * Hosts the sign-in and sign-up screens as four fragments in one container and switches between
 * them by index. On creation it requests an orientation, optionally forces a Chinese locale, and
 * reuses any fragments the FragmentManager restored or creates new ones. It then hands each
 * fragment a back-reference to this activity and picks the first tab from the launch intent's
 * scene extra. The public phone, email, pwd and focusEmail fields are the state the fragments
 * share through that back-reference. The on-screen back control walks a fixed route between tabs,
 * the hardware back key is swallowed, and the close control finishes the activity.
 */
package com.misarel.hei.android.view.account;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.utils.LocaleUtils;
import com.misarel.hei.core.R;

import java.util.ArrayList;

public class HeSDKAccountActivity extends FragmentActivity {
    public static final String TAG = "[HeSDKActivity] ";

    public RelativeLayout close;
    public RelativeLayout back;
    /**
     * Written by the fragments; the register screen stores email and pwd here before moving to the
     * code tab.
     */
    public String phone;
    public String email;
    public String pwd;

    /**
     * Falls back to LOGIN whenever the intent carries no category that get recognises.
     */
    HeSDKAnalyticHelper.DcLoginCategory dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;

    private ArrayList<Fragment> fragmentArrayList;//fragment集合
    private Fragment mCurrentFrgment;
    private HeCodeFragment codeFragment;
    private HeMobileFragment mobileFragment;
    private HeEmailFragment emailFragment;
    private HeRegistFragment registFragment;

    /**
     * Index of the shown tab, which the back handler routes from.
     */
    private int currentIndex = 0;
    //外部传入跳转场景
    private String goScenes = HeLoginChannel.mobile.name();
    /**
     * Forced address taken from the launch intent; when it is non-empty, the register screen shows
     * it and locks its field.
     */
    public String focusEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String orientation = HeSDKBuilder.getInstance().getOrientation();
        // On API 26 exactly, no orientation is requested at all; on every other level the
        // configured value decides.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //Android 8.0 不设置屏幕方向
        } else {
            // getOrientation must not return null here, since a switch on a null String throws
            // NullPointerException. Any value other than the two named ones follows the sensor.
            switch (orientation) {
                case "portrait":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;

                case "landscape":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;

                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }
        }

        HeSDKBuilder.getInstance().setResumeLogin(true);

        //强制切换中文
        if(HeSDKBuilder.getInstance().isFocusChinese()){
            // Runs before setContentView, so the layout is inflated after the locale change.
            LocaleUtils.setAppChanese(this);
        }

        setContentView(R.layout.he_login_account);
        initView();

        // After recreation the FragmentManager brings back fragments under the class-name tags
        // that changeTab gives them. Reusing them keeps a second copy from being added to the
        // container.
        codeFragment = findRestored(HeCodeFragment.class);
        if (codeFragment == null) codeFragment = new HeCodeFragment();
        emailFragment = findRestored(HeEmailFragment.class);
        if (emailFragment == null) emailFragment = new HeEmailFragment();
        mobileFragment = findRestored(HeMobileFragment.class);
        if (mobileFragment == null) mobileFragment = new HeMobileFragment();
        registFragment = findRestored(HeRegistFragment.class);
        if (registFragment == null) registFragment = new HeRegistFragment();
        // Every fragment, restored or new, needs this reference set again, because the host's
        // public fields and changeTab are reached through it.
        codeFragment.setActivity(this);
        emailFragment.setActivity(this);
        mobileFragment.setActivity(this);
        registFragment.setActivity(this);

        // The order fixes the tab indices used everywhere: 0 mobile, 1 email, 2 register, 3 code.
        fragmentArrayList=new ArrayList<>();

        fragmentArrayList.add(mobileFragment);
        fragmentArrayList.add(emailFragment);
        fragmentArrayList.add(registFragment);
        fragmentArrayList.add(codeFragment);

        dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.get(getIntent().getStringExtra("he_login_category"));
        if (dcLoginCategory == null) {
            dcLoginCategory = HeSDKAnalyticHelper.DcLoginCategory.LOGIN;
        }

        // This replaces the mobile default, even with null. A scene that matches none of the three
        // branches shows no fragment and leaves back hidden.
        goScenes = getIntent().getStringExtra("he_login_type_goscenes");
        focusEmail = getIntent().getStringExtra("he_login_type_focusEmail");

        if (HeLoginChannel.mobile.name().equals(goScenes)) {
            codeFragment.setMobileLogin(true);
            changeTab(0);
        } else if (HeLoginChannel.email.name().equals(goScenes)) {
            codeFragment.setMobileLogin(false);
            changeTab(1);
        } else if ("regist".equals(goScenes)) {
            codeFragment.setMobileLogin(false);
            changeTab(2);
        }
    }

    /**
     * Hides every added fragment except the target, then shows the target or adds it under its
     * class-name tag. Back is hidden on each scene's entry screen. For the register scene,
     * changeTab(2) hides it, and the later changeTab(3) from the register screen shows it again.
     */
    public void changeTab(int index) {
        currentIndex = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragmentArrayList) {
            if (f.isAdded() && f != fragmentArrayList.get(index)) {
                transaction.hide(f);
            }
        }
        // Looks the target up by tag first, so a restored instance is preferred over the list
        // entry.
        Fragment mFragment = getSupportFragmentManager().findFragmentByTag(
                fragmentArrayList.get(currentIndex).getClass().getName());
        if (mFragment == null) {
            mFragment = fragmentArrayList.get(index);
        }
        mCurrentFrgment = mFragment;
        if (!mFragment.isAdded()) {
            transaction.add(R.id.he_account_email_fragment,
                    mFragment, mFragment.getClass().getName());
        } else {
            transaction.show(mFragment);
        }
        transaction.commit();
        back.setVisibility(View.VISIBLE);
        // Index 0 never gets back, whatever the scene.
        if (index == 0) {
            back.setVisibility(View.GONE);
        }
        if (index == 1 && "email".equals(goScenes)) {
            back.setVisibility(View.GONE);
        }

        if (index == 2 && "regist".equals(goScenes)) {
            back.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes only the back key; other keys still reach the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null when nothing carries the class-name tag, which onCreate treats as the cue to
     * create the fragment.
     */
    private <T extends Fragment> T findRestored(Class<T> cls) {
        return cls.cast(getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.he_account_email_rel_back);

        close = (RelativeLayout) findViewById(R.id.he_account_email_rel_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 has no route. Index 3 goes to mobile sign-in for the mobile scene and
                // otherwise to the register screen. For example, in the register scene the code
                // request moves 2 to 3, and back from 3 returns to 2.
                if (currentIndex == 1) {//邮箱登录
                    changeTab(0);
                } else if (currentIndex == 2){//注册 返回 邮箱登录
                    changeTab(1);
                }else if (currentIndex == 3){//验证码登录

                    if(HeLoginChannel.mobile.name().equals(goScenes)){//手机号 返回 手机号登录
                        changeTab(0);
                    }else{//邮箱登录 返回 注册
                        changeTab(2);
                    }

                }

            }
        });
        // Stays hidden until changeTab decides, so it remains hidden if no scene matched.
        back.setVisibility(View.GONE);
    }
}
