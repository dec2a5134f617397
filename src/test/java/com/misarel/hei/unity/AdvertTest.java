/*
 * Runs an interstitial and a rewarded video through HeSDKAdvert, with listener proxies that record
 * each callback as "method unitId" in heard. Each step waits for the callback it expects, so the
 * order is load, check loaded, show, then closed. A second show of the used interstitial must
 * fail. The two revenue callbacks must also yield exactly two ad_revenue logs under
 * FirebaseAnalytics.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misarel.hei.SdkTestBase;
import com.misarel.hei.android.callback.InterstitialCallback;
import com.misarel.hei.android.callback.VideoCallback;
import com.misarel.hei.android.open.HeSDKAdvert;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Interstitial and rewarded video ads through HeSDKAdvert, with the game's listeners. */
public class AdvertTest extends SdkTestBase {

    /**
     * A copy-on-write list lets the test read and print it while callbacks add entries.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** A game listener that notes each call as "method unitId". */
    private <T> T listener(Class<T> type) {
        // Each call records its method name and first argument and returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            heard.add(method.getName() + " " + args[0]);
            return null;
        }));
    }

    private void awaitHeard(String call) {
        // Waits at most 100 times 30 ms, about 3 s, before the assertion reports what was heard.
        for (int i = 0; i < 100 && !heard.contains(call); i++) {
            settle(30);
        }
        assertTrue(call + " not in " + heard, heard.contains(call));
    }

    @Test
    public void interstitialAndRewardedVideo() {
        HeSDKAdvert.setInterstitialAdListener(listener(InterstitialCallback.class));
        HeSDKAdvert.setVideoAdListener(listener(VideoCallback.class));
        HeSDKAdvert.onAdSettings(activity, "ads-app-1", true, false);
        HeSDKAdvert.initAdvert(activity);

        HeSDKAdvert.loadInterstitialAd(activity, "inter-1");
        awaitHeard("onInterstitialLoaded inter-1");
        assertTrue(HeSDKAdvert.isInterstitialAdLoaded(activity, "inter-1"));
        HeSDKAdvert.showInterstitialAd(activity, "inter-1");
        awaitHeard("onInterstitialClosed inter-1");
        assertTrue(heard.toString(), heard.contains("onInterstitialOpened inter-1"));
        assertTrue(heard.toString(), heard.contains("onInterstitialRevenue inter-1"));
        // Showing consumes the ad, so it is no longer loaded and the repeated show reports a
        // failure.
        assertFalse(HeSDKAdvert.isInterstitialAdLoaded(activity, "inter-1"));
        HeSDKAdvert.showInterstitialAd(activity, "inter-1");
        awaitHeard("onInterstitialFailedToShow inter-1");

        HeSDKAdvert.loadVideoAd(activity, "video-1");
        awaitHeard("onRewardedAdLoaded video-1");
        assertTrue(HeSDKAdvert.isVideoAdLoaded(activity, "video-1"));
        HeSDKAdvert.showVideoAd(activity, "video-1");
        awaitHeard("onRewardedAdClosed video-1");
        // The reward must be reported before the close.
        assertTrue(heard.toString(), heard.indexOf("onUserEarnedReward video-1") < heard.indexOf("onRewardedAdClosed video-1"));
        assertTrue(heard.toString(), heard.contains("onRewardedAdRevenue video-1"));

        // each revenue also goes to Firebase as ad_revenue
        long revenues = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith("logEvent ad_revenue")).count();
        assertEquals(2, revenues);
    }
}
