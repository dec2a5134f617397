/*
 * Gives every ILifecycle callback and basic query an empty or fixed default, so a concrete adapter
 * overrides only the hooks it needs. By default the queries report that initialisation succeeded,
 * that music is on and that there is no channel code.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.misarel.hei.adapter.ILifecycle;

public abstract class BasicAdapterBase implements ILifecycle {

    /**
     * Reports initialisation as succeeded unless a subclass decides otherwise.
     */
    public boolean isInitSuccess() {
        return true;
    }

    /**
     * Static, so a subclass can only hide it, not override it; a call made through this class
     * always gets null.
     */
    public static String getChannelCode() {
        return null;
    }

    /**
     * Music stays enabled unless a subclass decides otherwise from the activity.
     */
    public boolean isMusicEnabled(Activity activity) {
        return true;
    }

    /**
     * 用户同意隐私协议，可以用后初始化
     */
    public void onUserAgreed(Activity activity) {

    }

    /**
     * Every ILifecycle override from here down is a no-op, covering application-level,
     * activity-level and splash-screen events alike.
     */
    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Application app, Configuration newConfig) {

    }

    @Override
    public void onTrimMemoryApplication(Application app, int level) {

    }

    @Override
    public void onLowMemoryApplication(Application app) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void splashOnStop(Activity activity) {

    }

    @Override
    public void splashOnStart(Activity activity) {

    }

    @Override
    public void splashOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void splashOnCreate(Activity activity) {

    }

    @Override
    public void splashOnNewIntent(Activity activity, Intent data) {

    }

    @Override
    public void splashOnDestroy(Activity activity) {

    }

    @Override
    public void splashOnResume(Activity activity) {

    }

    @Override
    public void splashOnPause(Activity activity) {

    }

    @Override
    public void splashOnRestart(Activity activity) {

    }
}
