/*
 * Exposes static entry points that let a game configure, load, check and show interstitial and
 * rewarded video ads through HeSDKAdvertHelper. Each load or show call passes an anonymous
 * callback to the helper, and that callback translates the helper's success, failure and numeric
 * event codes into calls on whichever InterstitialCallback or VideoCallback is stored in the
 * static fields at the moment the event fires. The listeners should be set before any load or show
 * call. onAdSettings or initAdvert should run first so that advertCode is filled for log lines.
 */
package com.misarel.hei.android.open;

import android.app.Activity;

import com.misarel.hei.adapter.callback.AdSDKCallback;
import com.misarel.hei.adapter.callback.AdSDKReloadCallback;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.InterstitialCallback;
import com.misarel.hei.android.callback.VideoCallback;
import com.misarel.hei.android.helper.HeSDKAdvertHelper;
import com.misarel.hei.android.helper.HeSDKEventHelper;
import com.misarel.hei.android.utils.HeLog;

public class HeSDKAdvert {

    private static final String TAG = "[HeSDKAdvert]  ";
    
    /**
     * Filled from HeSDKBuilder by onAdSettings and initAdvert; every callback below reads it only
     * to tag its log lines.
     */
    private static String advertCode;
    /**
     * There is one slot per ad type, shared by all ad ids. A later setter call replaces the
     * listener for callbacks that are already pending, because those callbacks read the field when
     * they fire, not when they are created.
     */
    private static InterstitialCallback _interListener;
    private static VideoCallback _videoListener;

    /**
     * Set the callback listener for interstitial advertisement
     */
    public static void setInterstitialAdListener(InterstitialCallback listener) {
        _interListener = listener;
        HeLog.d(TAG + "挂载插屏广告回调");
    }
    /**
     * Set the callback listener for video advertisement
     */
    public static void setVideoAdListener(VideoCallback listener) {
        _videoListener = listener;
        HeLog.d(TAG + "挂载视频广告回调");
    }

    /**
     * Reads the builder's advert value the same way as initAdvert, so either entry point leaves
     * advertCode set before any load or show logging.
     */
    public static void onAdSettings(Activity activity, String appId, boolean isDebug, boolean limited) {
        advertCode = HeSDKBuilder.getInstance().getAdvert();
        HeSDKAdvertHelper.getInstance().onAdSettings(activity, appId, isDebug, limited);
    }

    /**
     * The advertising initialization interface
     */
    public static void initAdvert(Activity activity) {
        // Refreshes advertCode before delegating, so log lines from later callbacks show the
        // current builder value.
        advertCode = HeSDKBuilder.getInstance().getAdvert();
        HeSDKAdvertHelper.getInstance().initAdvert(activity);
    }
    
    /**
     * Preload interstitial ads
     */
    public static void loadInterstitialAd(final Activity activity, final String adId) {
        // The adId is captured in the anonymous callback, so the listener is told which placement
        // finished even when several loads overlap.
        HeSDKAdvertHelper.getInstance().loadInterstitialAd(activity, adId, new AdSDKReloadCallback() {
            @Override
            public void onReloadSuccess() {
                HeLog.d(TAG + "Load [" + advertCode + "] interstitial ad successfully");
                _interListener.onInterstitialLoaded(adId);
            }
            @Override
            public void onReloadFailed(int errorCode, int adErrorCode, String adErrorMsg) {
                HeLog.d(TAG + "Load [" + advertCode + "] interstitial ad failed, ErrorCode: " + errorCode + ", AdErrorCode: " + adErrorCode + ", AdErrorMessage: " + adErrorMsg);
                // Only the ad network's message reaches the game; both numeric codes appear only
                // in the log line above.
                _interListener.onInterstitialFailedToLoad(adId, adErrorMsg);
            }
        });
    }

    /**
     * This is a pure query that forwards to the helper. It triggers no load and no listener call.
     */
    public static boolean isInterstitialAdLoaded(final Activity activity, final String adId) {
        return HeSDKAdvertHelper.getInstance().isInterstitialAdLoaded(activity, adId);
    }

    /**
     * Display interstitial ads
     */
    public static void showInterstitialAd(final Activity activity, final String adId) {
        // The helper reports display progress as integer events; only the four codes listed below
        // reach the listener, and any other code is only logged.
        HeSDKAdvertHelper.getInstance().showInterstitialAd(activity, adId, new AdSDKCallback() {
            @Override
            public void onEvent(int event, String message) {
                HeLog.d(TAG + "showInterstitialAd onEvent, [" + advertCode + "] event code: " + event);
                // 4: click, 2: opened, 5: closed, 7: revenue
                if (event == 4) {
                    _interListener.onInterstitialClicked(adId);
                } else if (event == 2) {
                    _interListener.onInterstitialOpened(adId);
                } else if (event == 5) {
                    _interListener.onInterstitialClosed(adId);
                } else if (event == 7) {
                    _interListener.onInterstitialRevenue(adId, message);
                    // A revenue event goes to two places: the game listener, and the SDK's own
                    // event helper with the same message, so both see identical revenue data.
                    HeSDKEventHelper.getInstance().onAdRevenueEventUpdate(activity, message);
                }
            }
            @Override
            public void onAdError(int errorCode, String errorMsg) {
                HeLog.d(TAG + "showInterstitialAd onAdError, [" + advertCode + "] interstitial ad failed, ErrorCode: " + errorCode + ", ErrorMessage: " + errorMsg);
                // Show failures reach the listener as FailedToShow, which is separate from the
                // load failure path, so the game can tell them apart.
                _interListener.onInterstitialFailedToShow(adId, errorMsg);
            }
        });
    }

    /**
     * Preload video ads
     */
    public static void loadVideoAd(final Activity activity, final String adId) {
        HeSDKAdvertHelper.getInstance().loadVideoAd(activity, adId, new AdSDKReloadCallback() {
            @Override
            public void onReloadSuccess() {
                HeLog.d(TAG + "Load [" + advertCode + "] rewarded video ad successfully");
                // On success, only the adId is passed on; the ad object itself stays inside the
                // helper.
                _videoListener.onRewardedAdLoaded(adId);
            }
            @Override
            public void onReloadFailed(int errorCode, final int adErrorCode, String adErrorMsg) {
                HeLog.e(TAG + "Load [" + advertCode + "] rewarded video ad failed, ErrorCode: " + adErrorCode + ", ErrorMessage: " + adErrorMsg);
                _videoListener.onRewardedAdFailedToLoad(adId, adErrorMsg);
            }
        });
    }

    public static boolean isVideoAdLoaded(final Activity activity, final String adId) {
        return HeSDKAdvertHelper.getInstance().isVideoAdLoaded(activity, adId);
    }

    /**
     * Display video ads
     */
    public static void showVideoAd(final Activity activity, final String adId) {
        HeSDKAdvertHelper.getInstance().showVideoAd(activity, adId, new AdSDKCallback() {
            @Override
            public void onEvent(int event, String message) {
                HeLog.d(TAG + "showVideoAd onEvent, [" + advertCode + "] event code: " + event);
                // 4: click, 2: opened, 5: closed, 6: reward earned, 7: revenue
                if (event == 4) {
                    _videoListener.onRewardedAdClicked(adId);
                } else if (event == 2) {
                    _videoListener.onRewardedAdOpened(adId);
                } else if (event == 5) {
                    _videoListener.onRewardedAdClosed(adId);
                } else if (event == 6) {
                    // Event 6 exists only on the video path and signals that the reward was
                    // earned. The game should grant the reward here, not on close.
                    _videoListener.onUserEarnedReward(adId);
                } else if (event == 7) {
                    _videoListener.onRewardedAdRevenue(adId, message);
                    HeSDKEventHelper.getInstance().onAdRevenueEventUpdate(activity, message);
                }
            }
            @Override
            public void onAdError(int errorCode, String errorMsg) {
                HeLog.e(TAG + "showVideoAd onAdError, [" + advertCode + "] video ad failed, ErrorCode: " + errorCode + ", ErrorMessage: " + errorMsg);
                _videoListener.onRewardedAdFailedToShow(adId, errorMsg);
            }
        });
    }
}
