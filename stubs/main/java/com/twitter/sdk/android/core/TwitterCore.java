/*
 * Stand-in for com.twitter.sdk.android.core.TwitterCore (Twitter Kit, not served here; the Twitter service is not reached).
 * Like the real one it needs Twitter.initialize first.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        if (Twitter.config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        return Twitter.config.authConfig;
    }

    public Context getContext() {
        return Twitter.config.context;
    }
}
