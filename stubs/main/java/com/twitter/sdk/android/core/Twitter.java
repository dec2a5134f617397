/*
 * Stand-in for com.twitter.sdk.android.core.Twitter (Twitter Kit, not served here; the Twitter service is not reached).
 */
package com.twitter.sdk.android.core;

public class Twitter {
    static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
