/*
 * Connects the Catappult channel's pay adapter to the activity lifecycle. When the application is
 * created it fetches the channel adapter registered as "catappult" and keeps its pay adapter when
 * it is a PayAdapterCatappult. onResume lets it query the order after the player comes back from
 * the wallet or browser, and onActivityResult lets it see a cancelled payment. The remaining hooks
 * do nothing.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.pay.PayAdapterCatappult;

/**
 * Catappult的基础接入
 */
public class BasicAdapterCatappult extends BasicAdapterBase {
    private PayAdapterCatappult payAdapter;

    @Override
    public void onCreateApplication(Application application) {
        ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter(
                SdkConfigCatappult.CHANNEL_CODE.toLowerCase());
        if (adapter.getPayAdapter() instanceof PayAdapterCatappult) {
            this.payAdapter = (PayAdapterCatappult) adapter.getPayAdapter();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (this.payAdapter != null) {
            this.payAdapter.resume(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (this.payAdapter != null) {
            this.payAdapter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void attachBaseContextApplication(Application application, Context base) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
