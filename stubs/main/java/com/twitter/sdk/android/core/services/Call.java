/*
 * Stand-in for retrofit2.Call as Twitter Kit's services return it (Twitter Kit, not served here; the Twitter service is not reached).
 * (only enqueue): the answer is delivered on the main thread, as Retrofit does on Android.
 */
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;

public class Call<T> {
    private final T body;

    Call(T body) {
        this.body = body;
    }

    public void enqueue(Callback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.success(new Result<>(body)));
    }
}
