/*
 * Base activity that relays each of its lifecycle, result, permission and state callbacks to the
 * HeSDKCoreHelper singleton, passing itself as the activity. Every override calls the framework's
 * super method first and forwards afterwards, so the helper sees each event after the activity has
 * handled it. A subclass that overrides one of these methods must call super, or the helper never
 * hears of that event.
 */
package com.misarel.hei.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.misarel.hei.android.helper.HeSDKCoreHelper;
import com.misarel.hei.android.utils.LocaleUtils;

public class HeSDKActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title bar; window features have to be requested before any content view is
        // set, which subclasses normally do after this super call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        HeSDKCoreHelper.getInstance().onCreate(HeSDKActivity.this);
        // The Chinese locale is applied only when the builder forces it, and only after the
        // helper's onCreate has already run.
        if (HeSDKBuilder.getInstance().isFocusChinese()) {
            LocaleUtils.setAppChanese(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeSDKCoreHelper.getInstance().onResume(HeSDKActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HeSDKCoreHelper.getInstance().onNewIntent(HeSDKActivity.this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HeSDKCoreHelper.getInstance().onPause(HeSDKActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HeSDKCoreHelper.getInstance().onActivityResult(HeSDKActivity.this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HeSDKCoreHelper.getInstance().onDestroy(HeSDKActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HeSDKCoreHelper.getInstance().onStart(HeSDKActivity.this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HeSDKCoreHelper.getInstance().onRestart(HeSDKActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HeSDKCoreHelper.getInstance().onStop(HeSDKActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Super runs first, so by default the activity may already be finishing when the helper
        // hears of the back press.
        super.onBackPressed();
        HeSDKCoreHelper.getInstance().onBackPressed(HeSDKActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HeSDKCoreHelper.getInstance().onConfigurationChanged(HeSDKActivity.this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach the helper with the same request code and arrays the framework
        // delivered.
        HeSDKCoreHelper.getInstance().onRequestPermissionsResult(HeSDKActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper writes into the same outState after the framework has saved view state, so
        // its keys sit alongside the activity's.
        HeSDKCoreHelper.getInstance().onSaveInstanceState(HeSDKActivity.this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HeSDKCoreHelper.getInstance().onRestoreInstanceState(HeSDKActivity.this, savedInstanceState);
    }
}
