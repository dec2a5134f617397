package com.misarel.hei.android.utils;

import android.util.Log;

/**
 * SDK log. Every line goes to logcat under one tag; the two-argument forms put the caller's tag in
 * front of the message.
 */
public class HeLog {
    private static final String TAG = "HeSDK";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(TAG, tag + msg, tr);
    }
}
