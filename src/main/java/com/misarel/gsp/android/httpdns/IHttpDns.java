/*
 * Contract for a name resolver: init with context, URLs and timeout, resolve sync or async, then
 * release.
 */
package com.misarel.gsp.android.httpdns;

import android.content.Context;

import java.util.List;

public interface IHttpDns {

    void init(Context context, boolean configuration, List<String> urls, int timeout);

    List<String> getAddrByName(String name);

    void getAddrByNameAsync(String name, IHttpDnsCallback callback);

    void release();
}
