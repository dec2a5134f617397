/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Google Analytics for Firebase;
 * the service is not reached here). Events are written to the log instead of being sent; the app
 * instance id is made once per install and kept in SharedPreferences.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private final SharedPreferences prefs;
    private volatile String userId;

    private FirebaseAnalytics(Context context) {
        prefs = context.getSharedPreferences("com.google.firebase.analytics.stub", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public Task<String> getAppInstanceId() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        String id;
        synchronized (this) {
            id = prefs.getString("app_instance_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("app_instance_id", id).commit();
            }
        }
        source.setResult(id);
        return source.getTask();
    }

    /**
     * No name or parameter checks are made here, so every event is logged; Firebase Analytics
     * drops events whose names break its rules, such as names over 40 characters or with a
     * reserved prefix.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params + " userId=" + userId);
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }
}
