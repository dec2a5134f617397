package com.misarel.hei.android.volley.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a form StringRequest that also hands back the raw NetworkResponse. The first map is the
 * form body and the second the request headers: the config, payment and support callers pass
 * (params, headers) through VolleyRequest.POST and read the gzip body their header asked for.
 */
public class VolleyStringRequest {

    public interface ResponseListener {
        void onResponse(String response, NetworkResponse networkResponse);
    }

    private final StringRequest request;

    public VolleyStringRequest(int method, String url, final ResponseListener listener, Response.ErrorListener errorListener,
                               final Map<String, String> params, final Map<String, String> headers) {
        request = new StringRequest(method, url, null, errorListener) {
            private NetworkResponse networkResponse;

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                networkResponse = response;
                return super.parseNetworkResponse(response);
            }

            @Override
            protected void deliverResponse(String response) {
                listener.onResponse(response, networkResponse);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers != null ? headers : new HashMap<String, String>();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
    }

    public StringRequest getRequest() {
        return request;
    }
}
