/*
 * Defines the advert hooks an ad adapter can override: activity and application lifecycle
 * callbacks, then for interstitial and video ads an init, a loaded check, a show and a reload
 * step. Every body here is empty, so an adapter overrides only what its ad network supports.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.app.Application;

import com.misarel.hei.adapter.callback.AdSDKCallback;
import com.misarel.hei.adapter.callback.AdSDKReloadCallback;

public abstract class AdvertAdapterBase {

    public void onCreate(Activity activity){};

    public void onCreateApplication(Application app){};

    public void onDestory(Activity activity){};

    public void initInterstitialAd(Activity activity) {}

    /**
     * Defaults to false, so a caller sees no interstitial ready unless a subclass reports one.
     */
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return false;
    }

    public void showIntersititalAdvert(Activity activity, AdSDKCallback callback) {}

    public void reloadInterstitialAdvert(Activity activity, AdSDKReloadCallback callback) {}

    public void initVideoAd(Activity activity){}

    public boolean videoAdvertIsLoaded(Activity activity) {
        return false;
    }

    public void showVideoAdvert(Activity activity, AdSDKCallback callback) {}

    public void reloadVideoAdvert(Activity activity, AdSDKReloadCallback callback) {}

    public void onAdSettings(Activity activity, String adId,boolean isVideo, boolean isShowAd) {}
}
