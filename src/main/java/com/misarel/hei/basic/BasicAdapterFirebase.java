/*
 * Sets up Firebase Analytics and Remote Config when the first activity is created.
 * onCreateApplication reads the gts_testModule flag from the bundled basic config, and onCreate
 * later uses it to pick a 60-second minimum fetch interval for test builds. onCreate also sets the
 * device's Android ID as the analytics user ID, stores the app instance ID in HeKV once it is
 * known, and after a fetch-and-activate logs prediction events chosen by the fetched booleans. The
 * other lifecycle hooks do nothing.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.UDIDUtils;

public class BasicAdapterFirebase extends BasicAdapterBase {
    private static final String TAG = "[Firebase] ";
    /**
     * Static and public, so one instance is shared across adapter objects; it stays null until
     * onCreate runs, and the Remote Config callback below reads it.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    private String testModule;

    @Override
    public void onCreateApplication(Application application) {
        // Must run before onCreate: if it has not, testModule is still null and onCreate takes the
        // non-test branch.
        testModule = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "gts_testModule");
    }

    @Override
    public void attachBaseContextApplication(Application application, Context base) {
    }

    @Override
    public void onCreate(Activity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.setUserId(UDIDUtils.getAndroidId(activity));
        //获取 app instance ID
        mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(activity, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // The listener is tied to the activity, so under the Tasks API it is removed if
                // the activity stops before the task completes; on failure nothing is written and
                // HeKV keeps whatever value it already held.
                if (task.isSuccessful()) {
                    String result = task.getResult();
                    HeLog.d("GA_APP_INSTANCE_ID： " + result);
                    //存储 app instance ID 到 HeKV
                    HeKV.getInstance().put("FIREBASE_APP_INSTANCE_ID", result);
                }
            }
        });

        // 在测试包中设置默认提取时间，直接从服务器上拉取
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Test mode needs the exact string "true"; null, empty or any other value such as "TRUE"
        // goes to the else branch. Both branches load the same XML defaults, and only test mode
        // lowers the minimum fetch interval to 60 seconds so server changes show up almost at
        // once.
        if (!TextUtils.isEmpty(testModule) && testModule.equals("true")) {
            HeLog.d(TAG + "设置默认提取时间 60s");
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(60)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(com.misarel.hei.channel.firebase.R.xml.remote_config_defaults);
        } else {
            mFirebaseRemoteConfig.setDefaultsAsync(com.misarel.hei.channel.firebase.R.xml.remote_config_defaults);
        }

        // The settings and defaults calls are issued before this fetch; the callback reads values
        // through the same FirebaseRemoteConfig instance captured from the enclosing method.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // True when fetched values were newly activated and false when the active
                    // config was already current; either way the getBoolean reads below return the
                    // active or default values.
                    boolean updated = task.getResult();
                    HeLog.d(TAG + "Config params updated: " + updated);

                    HeLog.d(TAG + "logEvent churn: " + mFirebaseRemoteConfig.getBoolean("prediction_churn"));
                    HeLog.d(TAG + "logEvent spend: " + mFirebaseRemoteConfig.getBoolean("prediction_spend"));
                    // prediction_churn and prediction_spend are each logged when their flag is
                    // true; each event carries an empty
                    // Bundle and fires at most once per onCreate call.
                    if (mFirebaseRemoteConfig.getBoolean("prediction_churn") ) {
                        mFirebaseAnalytics.logEvent("prediction_churn", new Bundle());
                    }
                    if ( mFirebaseRemoteConfig.getBoolean("prediction_spend")) {
                        mFirebaseAnalytics.logEvent("prediction_spend", new Bundle());
                    }
                } else {
                    // After a failed fetch no prediction event is logged, and the values already
                    // active or the XML defaults stay in effect.
                    HeLog.d(TAG + "Fetch failed");
                }
            }

        });

    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

}
