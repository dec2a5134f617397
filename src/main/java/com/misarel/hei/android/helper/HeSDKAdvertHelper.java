/*
 * Bridges HeSDKAdvert to the ad adapter that AdAdapterFactory created for the code in
 * HeSDKBuilder.getAdvert() (the gsp_class_names_ads setting). The adapter keeps one interstitial
 * and one rewarded video slot and knows no ad ids, so before each load or show this helper names
 * the game's ad id to it through onAdSettings, and it remembers which ad id each slot was loaded
 * for: an ad counts as loaded only for the id it was loaded with. Without an adapter, loads and
 * shows answer with a failure and the checks answer false.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.app.Application;

import com.misarel.hei.adapter.AdAdapterFactory;
import com.misarel.hei.adapter.callback.AdSDKCallback;
import com.misarel.hei.adapter.callback.AdSDKReloadCallback;
import com.misarel.hei.adapter.function.AdvertAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.HeLog;

public class HeSDKAdvertHelper {

    private static final String TAG = "[HeSDKAdvertHelper] ";
    /**
     * errorCode given to the callbacks when no ad adapter is present
     */
    private static final int ERROR_NO_ADAPTER = -1;
    private static HeSDKAdvertHelper instance;

    private String interstitialAdId;
    private String videoAdId;

    private HeSDKAdvertHelper() {
    }

    public static HeSDKAdvertHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKAdvertHelper();
        }
        return instance;
    }

    private AdvertAdapterBase getAdapter() {
        return AdAdapterFactory.getInstance().getAdAdapter(HeSDKBuilder.getInstance().getAdvert());
    }

    public void onCreateApplication(Application application) {
        AdvertAdapterBase adapter = getAdapter();
        if (adapter == null) {
            HeLog.d(TAG + "没有引入广告SDK");
            return;
        }
        adapter.onCreateApplication(application);
    }

    public void onDestroy(Activity activity) {
        AdvertAdapterBase adapter = getAdapter();
        if (adapter != null) {
            adapter.onDestory(activity);
        }
    }

    /**
     * 游戏设置广告参数后初始化广告
     */
    public void onAdSettings(Activity activity, String appId, boolean isDebug, boolean limited) {
        HeLog.d(TAG + "onAdSettings appId = " + appId + ", isDebug = " + isDebug + ", limited = " + limited);
        initAdvert(activity);
    }

    public void initAdvert(Activity activity) {
        AdvertAdapterBase adapter = getAdapter();
        if (adapter == null) {
            HeLog.d(TAG + "没有引入广告SDK, 不初始化广告");
            return;
        }
        adapter.onCreate(activity);
        adapter.initInterstitialAd(activity);
        adapter.initVideoAd(activity);
    }

    public void loadInterstitialAd(Activity activity, String adId, AdSDKReloadCallback callback) {
        AdvertAdapterBase adapter = getAdapter();
        if (adapter == null) {
            callback.onReloadFailed(ERROR_NO_ADAPTER, 0, "no advert adapter");
            return;
        }
        interstitialAdId = adId;
        adapter.onAdSettings(activity, adId, false, false);
        adapter.reloadInterstitialAdvert(activity, callback);
    }

    public boolean isInterstitialAdLoaded(Activity activity, String adId) {
        AdvertAdapterBase adapter = getAdapter();
        return adapter != null && adId != null && adId.equals(interstitialAdId) && adapter.interstitialAdvertIsLoaded(activity);
    }

    public void showInterstitialAd(Activity activity, String adId, AdSDKCallback callback) {
        AdvertAdapterBase adapter = getAdapter();
        if (adapter == null) {
            callback.onAdError(ERROR_NO_ADAPTER, "no advert adapter");
            return;
        }
        adapter.onAdSettings(activity, adId, false, true);
        adapter.showIntersititalAdvert(activity, callback);
    }

    public void loadVideoAd(Activity activity, String adId, AdSDKReloadCallback callback) {
        AdvertAdapterBase adapter = getAdapter();
        if (adapter == null) {
            callback.onReloadFailed(ERROR_NO_ADAPTER, 0, "no advert adapter");
            return;
        }
        videoAdId = adId;
        adapter.onAdSettings(activity, adId, true, false);
        adapter.reloadVideoAdvert(activity, callback);
    }

    public boolean isVideoAdLoaded(Activity activity, String adId) {
        AdvertAdapterBase adapter = getAdapter();
        return adapter != null && adId != null && adId.equals(videoAdId) && adapter.videoAdvertIsLoaded(activity);
    }

    public void showVideoAd(Activity activity, String adId, AdSDKCallback callback) {
        AdvertAdapterBase adapter = getAdapter();
        if (adapter == null) {
            callback.onAdError(ERROR_NO_ADAPTER, "no advert adapter");
            return;
        }
        adapter.onAdSettings(activity, adId, true, true);
        adapter.showVideoAdvert(activity, callback);
    }
}
