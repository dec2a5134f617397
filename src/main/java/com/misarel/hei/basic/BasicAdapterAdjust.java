/*
 * Starts Adjust attribution tracking when the application is created and keeps its sessions in
 * step with activities. onCreateApplication reads the app token, environment and log level from an
 * assets config and builds an AdjustConfig. It then attaches the Android ID as a session callback
 * parameter, starts Adjust and registers lifecycle callbacks that pass activity resume and pause
 * on to Adjust. The per-activity hooks of the adapter do nothing.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.UDIDUtils;

public class BasicAdapterAdjust extends BasicAdapterBase {
    /**
     * Adjust tracks sessions through onResume and onPause, so only those two callbacks do work;
     * the others are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }
    }
    @Override
    public void onCreateApplication(Application app) {
        String appToken = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, SdkConfigAdjust.APPTOKEN);
        String env = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, SdkConfigAdjust.ENV);
        String level = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, SdkConfigAdjust.LEVEL);
        // Only the exact value "sandbox" selects sandbox; null, empty, "Sandbox" or any other
        // value all give "production". TextUtils.isEmpty runs first, so equals is never called on
        // null.
        String environment = TextUtils.isEmpty(env) || !env.equals("sandbox") ? "production" : "sandbox";
        HeLog.d("Adjust appToken " + appToken + "  udid: " + UDIDUtils.getAndroidId(app));
        AdjustConfig config = new AdjustConfig(app, appToken, environment);
        // Only "v" turns on verbose logging; any other value leaves the SDK's default level.
        if (!TextUtils.isEmpty(level) && level.equals("v")) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        // The Android ID is attached before Adjust.onCreate, so it is in place when tracking
        // starts.
        Adjust.addSessionCallbackParameter("udid", UDIDUtils.getAndroidId(app));
        Adjust.onCreate(config);
        // Activities resumed or paused after this point reach Adjust through these callbacks; any
        // earlier activity events are not forwarded.
        app.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {
        // Configuration changes add nothing for Adjust and only go to the base class.
        super.onConfigurationChanged(application, configuration);
    }

    @Override
    public void onTrimMemoryApplication(Application application, int level) {
        super.onTrimMemoryApplication(application, level);
    }

    /**
     * The per-activity hooks below are empty because resume and pause already reach Adjust through
     * AdjustLifecycleCallbacks.
     */
    @Override
    public void attachBaseContextApplication(Application application, Context base) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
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
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onConfigurationChanged(activity, newConfig);
    }
}
