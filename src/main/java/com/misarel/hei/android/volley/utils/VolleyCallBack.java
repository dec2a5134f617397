package com.misarel.hei.android.volley.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Result of a VolleyRequest.POST, delivered on the main thread: the decoded body together with
 * the raw network response (whose data may still be compressed), or the error.
 */
public interface VolleyCallBack {
    void onResponse(String response, NetworkResponse networkResponse);

    void onErrorResponse(VolleyError error);
}
