/*
 * Connects the Google Play channel's pay and UI adapters to the app and activity lifecycle. When
 * the application is created it fetches the channel adapter registered as "googleplay" and keeps
 * its pay, account and UI adapters only when they are the Google Play types. Later hooks forward
 * to them: pay is initialized on create, resumed on resume and destroyed on destroy, and activity
 * results go to the UI adapter. The remaining hooks do nothing.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.account.AccountAdapterGooglePlay;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.pay.PayAdapterGooglePlay;
import com.misarel.hei.ui.UIAdapterGooglePlay;

/**
 * GooglePlay的基础接入
 */
public class BasicAdapterGooglePlay extends BasicAdapterBase {
    private static final String TAG = "[BasicGooglePlay] ";
    /**
     * onCreateApplication must have stored this before onCreate, onResume or onDestroy run,
     * because they call it directly.
     */
    private PayAdapterGooglePlay payAdapter;
    /**
     * Set only in onCreateApplication; onActivityResult calls it directly, so it must be in place
     * by then.
     */
    private UIAdapterGooglePlay uiAdapter;
    private AccountAdapterGooglePlay accountAdapter;

    /**
     * Application create
     *
     * @param application Application object
     */
    @Override
    public void onCreateApplication(Application application) {
        // The key is "GooglePlay" lowercased, giving "googleplay", which must match the name the
        // factory holds this channel under.
        ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(
                "GooglePlay".toLowerCase());

        // Each instanceof check also rejects null, so a missing or differently typed adapter
        // leaves the field unset instead of throwing a ClassCastException.
        if (adapter.getPayAdapter() instanceof PayAdapterGooglePlay) {
            this.payAdapter = ((PayAdapterGooglePlay) adapter.getPayAdapter());
        }

        if (adapter.getAccountAdapter() instanceof AccountAdapterGooglePlay) {
            this.accountAdapter = ((AccountAdapterGooglePlay) adapter.getAccountAdapter());
        }

        if (adapter.getUIAdapter() instanceof UIAdapterGooglePlay) {
            this.uiAdapter = ((UIAdapterGooglePlay) adapter.getUIAdapter());
        }
    }

    /**
     * Activity oncreate</br>
     * called when activity create
     *
     * @param activity the main(or first) activity when app starts
     */
    @Override
    public void onCreate(Activity activity) {
        // init needs an Activity, so it runs here rather than at application creation; the resume
        // and destroy calls below pair with it.
        this.payAdapter.init(activity);
    }


    /**
     * Activity Result</br>
     * called when activity(or dialog) has return result </br>
     *
     * @param activity    the main(or first) activity when app starts
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        intent data
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result is passed on with no filtering on requestCode or resultCode.
        this.uiAdapter.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Activity onResume</br>
     * called everytime app has resume（foreground）
     *
     * @param activity the main(or first) activity when app starts
     */
    @Override
    public void onResume(Activity activity) {
        this.payAdapter.resume(activity);
    }

    /**
     * Activity onDestroy</br>
     * called when activity is destroyed
     *
     * @param activity the main(or first) activity when app starts
     */
    @Override
    public void onDestroy(Activity activity) {
        this.payAdapter.destroy(activity);
    }

    @Override
    public void attachBaseContextApplication(Application application, Context base) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onUserAgreed(Activity activity) {
    }
}
