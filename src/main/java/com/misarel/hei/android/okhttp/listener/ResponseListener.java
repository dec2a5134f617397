package com.misarel.hei.android.okhttp.listener;

/**
 * Result of one HttpRequest call. It is called exactly once, on the main thread: with the body and
 * a null error on success, or with the error (and a body that may be null) on failure.
 */
public interface ResponseListener {
    void onResponse(String response, Exception error);
}
