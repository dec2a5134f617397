package com.misarel.gsp.android.dc.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks of the data-collection environment. BasicEnvironment creates and
 * keeps it; foreground and background changes reach GspDcAgent through HeSDKCoreHelper's process
 * lifecycle observer, so the callbacks have no work of their own.
 */
public class ApplicationLifeCycle implements Application.ActivityLifecycleCallbacks {

    public ApplicationLifeCycle() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
