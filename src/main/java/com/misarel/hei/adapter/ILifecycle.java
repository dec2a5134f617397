package com.misarel.hei.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Application、Activity 生命周期回调；HeSDKCoreHelper 实现它并逐个转发给各渠道的 BasicAdapter。
 * 闪屏页回调和少用的回调带空的默认实现。
 */
public interface ILifecycle {

    // 1、Application生命周期
    void onCreateApplication(Application application);

    void attachBaseContextApplication(Application application, Context base);

    default void onConfigurationChanged(Application application, Configuration newConfig) {
    }

    default void onTrimMemoryApplication(Application application, int level) {
    }

    default void onLowMemoryApplication(Application application) {
    }

    // 2、Activity生命周期
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    default void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    default void onBackPressed(Activity activity) {
    }

    // 保存数据与加载数据
    default void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    default void onRestoreInstanceState(Activity activity, Bundle outState) {
    }

    // 3、闪屏页生命周期
    default void splashOnCreate(Activity activity) {
    }

    default void splashOnStart(Activity activity) {
    }

    default void splashOnRestart(Activity activity) {
    }

    default void splashOnResume(Activity activity) {
    }

    default void splashOnPause(Activity activity) {
    }

    default void splashOnStop(Activity activity) {
    }

    default void splashOnDestroy(Activity activity) {
    }

    default void splashOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    default void splashOnNewIntent(Activity activity, Intent data) {
    }
}
