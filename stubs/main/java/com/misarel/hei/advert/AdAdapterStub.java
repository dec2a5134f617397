/*
 * Stand-in for an ad network SDK (the ad adapter named by gsp_class_names_ads = "Stub"). No ad
 * network is reachable here: a load succeeds at once, a show displays nothing and reports, in
 * order, opened (2), the reward (6, rewarded video only), the revenue (7, zero, as JSON) and closed
 * (5) through the callback. A shown ad is used up and has to be loaded again.
 */
package com.misarel.hei.advert;

import android.app.Activity;

import com.misarel.hei.adapter.callback.AdSDKCallback;
import com.misarel.hei.adapter.callback.AdSDKReloadCallback;
import com.misarel.hei.adapter.function.AdvertAdapterBase;
import com.misarel.hei.android.utils.HeLog;

import org.json.JSONObject;

public class AdAdapterStub extends AdvertAdapterBase {
    private static final String TAG = "[AdStub] ";

    private String interstitialAdId;
    private String videoAdId;
    private String currentAdId;
    private boolean interstitialLoaded;
    private boolean videoLoaded;

    @Override
    public void onAdSettings(Activity activity, String adId, boolean isVideo, boolean isShowAd) {
        currentAdId = adId;
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return interstitialLoaded;
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, AdSDKReloadCallback callback) {
        interstitialAdId = currentAdId;
        interstitialLoaded = true;
        HeLog.d(TAG + "interstitial loaded : " + interstitialAdId);
        callback.onReloadSuccess();
    }

    @Override
    public void showIntersititalAdvert(Activity activity, AdSDKCallback callback) {
        if (!interstitialLoaded) {
            callback.onAdError(1, "interstitial ad not loaded");
            return;
        }
        interstitialLoaded = false;
        callback.onEvent(2, "");
        callback.onEvent(7, revenue(interstitialAdId, "interstitial"));
        callback.onEvent(5, "");
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return videoLoaded;
    }

    @Override
    public void reloadVideoAdvert(Activity activity, AdSDKReloadCallback callback) {
        videoAdId = currentAdId;
        videoLoaded = true;
        HeLog.d(TAG + "rewarded video loaded : " + videoAdId);
        callback.onReloadSuccess();
    }

    @Override
    public void showVideoAdvert(Activity activity, AdSDKCallback callback) {
        if (!videoLoaded) {
            callback.onAdError(1, "rewarded video ad not loaded");
            return;
        }
        videoLoaded = false;
        callback.onEvent(2, "");
        callback.onEvent(6, "");
        callback.onEvent(7, revenue(videoAdId, "rewarded"));
        callback.onEvent(5, "");
    }

    private static String revenue(String adId, String format) {
        JSONObject json = new JSONObject();
        try {
            json.put("adId", adId);
            json.put("format", format);
            json.put("network", "Stub");
            json.put("revenue", 0);
            json.put("currency", "USD");
        } catch (Exception e) {
            HeLog.e(TAG, e.getMessage(), e);
        }
        return json.toString();
    }
}
