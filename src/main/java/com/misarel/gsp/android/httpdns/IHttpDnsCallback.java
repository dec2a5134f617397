/*
 * Receives the address list produced by an asynchronous name lookup.
 */
package com.misarel.gsp.android.httpdns;

import java.util.List;

public interface IHttpDnsCallback {
    void onHttpDnsResponse(List<String> addresses);
}
