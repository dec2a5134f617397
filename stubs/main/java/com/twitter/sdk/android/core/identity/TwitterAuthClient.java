/*
 * Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit, not served here; the Twitter service is not reached).
 * authorize answers, on the main thread, with a session made for the configured app: a user id unique per install (kept in SharedPreferences) and a new OAuth token and secret; the session becomes the active one.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.security.SecureRandom;
import java.util.UUID;

public class TwitterAuthClient {
    private final TwitterCore twitterCore;

    public TwitterAuthClient() {
        twitterCore = TwitterCore.getInstance();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        SharedPreferences prefs = twitterCore.getContext().getSharedPreferences("com.twitter.stub", Context.MODE_PRIVATE);
        long userId = prefs.getLong("user_id", 0);
        if (userId == 0) {
            userId = 1_000_000_000_000_000L + (new SecureRandom().nextLong() & Long.MAX_VALUE) % 8_000_000_000_000_000_000L;
            prefs.edit().putLong("user_id", userId).commit();
        }
        TwitterAuthToken token = new TwitterAuthToken(userId + "-" + UUID.randomUUID().toString().replace("-", ""),
                UUID.randomUUID().toString().replace("-", ""));
        String userName = "player" + String.valueOf(userId).substring(13);
        TwitterSession session = new TwitterSession(token, userId, userName);
        new Handler(Looper.getMainLooper()).post(() -> {
            twitterCore.getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
