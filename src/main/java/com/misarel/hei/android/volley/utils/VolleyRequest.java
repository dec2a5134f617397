/*
 * Sends form POST requests through one shared Volley request queue and hands each result or error
 * to the caller's VolleyCallBack. POST wraps the parameters and headers in a VolleyStringRequest,
 * takes its StringRequest, tags it, gives it a retry policy built from sTimeOut and adds it to the
 * queue that getQueue creates on first use.
 */
package com.misarel.hei.android.volley.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class VolleyRequest {
    /**
     * Timeout in milliseconds for requests built after a change, since POST reads it each time it
     * builds a policy.
     */
    public static int sTimeOut = 10000;
    /**
     * Overwritten by each POST call, so it holds only the most recently built request.
     */
    public static StringRequest stringRequest;
    public static RequestQueue queue;
    public static Context context;

    public VolleyRequest() {
    }

    //Post请求
    public static void POST(Context mContext, String url, String tag, final Map<String,String> params, final Map<String,String> headers, final VolleyCallBack volleyCallBack) {
        stringRequest = new VolleyStringRequest(Request.Method.POST, url,
                new VolleyStringRequest.ResponseListener() {
                    @Override
                    public void onResponse(String response, NetworkResponse networkResponse) {
                            volleyCallBack.onResponse(response,networkResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyCallBack.onErrorResponse(error);

            }
        },params,headers).getRequest();
        // The tag lets callers cancel this request later, for example with queue.cancelAll(tag).
        stringRequest.setTag(tag);
        // One retry; with a multiplier of 1.0, Volley's default policy doubles the timeout for
        // that retry, so 10000 ms becomes 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(sTimeOut,
                1, 1.0f));
        getQueue(mContext).add(stringRequest);
    }






    /**
     * Builds the queue once and returns it on every later call; the application context keeps the
     * queue from holding on to the first caller's activity.
     */
    public static RequestQueue getQueue(Context mContext) {
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return queue;

    }

}
