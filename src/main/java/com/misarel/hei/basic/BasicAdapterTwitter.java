/*
 * Connects the Twitter SDK to the adapter layer. At application creation it copies the consumer
 * key and secret from the assets config into SdkConfigTwitter. It also looks up the Twitter
 * channel's account and share adapters and initializes the SDK with those credentials. Activity
 * results are then passed to both adapters in turn, so onCreateApplication must run before any
 * result arrives.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.misarel.hei.account.AccountAdapterTwitter;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.share.ShareAdapterTwitter;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

public class BasicAdapterTwitter extends BasicAdapterBase {

    /**
     * Set only when the channel's account adapter is an AccountAdapterTwitter; otherwise it stays
     * null.
     */
    private AccountAdapterTwitter accountAdapter;
    private ShareAdapterTwitter shareAdapter;

    @Override
    public void attachBaseContextApplication(Application application, Context baseContext) {
    }

    @Override
    public void onCreateApplication(Application app) {
        SdkConfigTwitter.TWITTER_KEY = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, SdkConfigTwitter.CONSUMER_KEY);
        SdkConfigTwitter.TWITTER_SECRET = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, SdkConfigTwitter.CONSUMER_SECRET);

        // The lookup key is the lowercased channel name, "twitter".
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(SdkConfigTwitter.CHANNEL_NAME.toLowerCase());

        // The type check keeps the cast from throwing when the channel holds a different account
        // adapter.
        if(channelAdapter.getAccountAdapter() instanceof AccountAdapterTwitter){
            accountAdapter = (AccountAdapterTwitter)channelAdapter.getAccountAdapter();
        }

        if(channelAdapter.getShareAdapter() instanceof ShareAdapterTwitter){
            shareAdapter = (ShareAdapterTwitter)channelAdapter.getShareAdapter();
        }

        // Exceptions thrown while building the config or initializing are caught here, so
        // application creation continues.
        try {
            TwitterAuthConfig authConfig = new TwitterAuthConfig(SdkConfigTwitter.TWITTER_KEY,SdkConfigTwitter.TWITTER_SECRET);

            // Builds the SDK configuration from the app context and the credentials read above,
            // with debug output turned off.
            TwitterConfig twitterConfig = new TwitterConfig.Builder(app)
                    .twitterAuthConfig(authConfig)
                    .debug(false)
                    .build();

            Twitter.initialize(twitterConfig);
        }catch (Exception e) {
        }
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
    public void onResume(Activity activity) {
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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The account adapter gets the result first, then the share adapter; each checks whether
        // the result is one of its own.
        accountAdapter.onActivityResult(activity, requestCode, resultCode, data);
        shareAdapter.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

}
