package com.misarel.gsp.android;

import android.content.Context;

import com.misarel.gsp.android.httpdns.IHttpDns;
import com.misarel.gsp.android.httpdns.IHttpDnsCallback;
import com.misarel.hei.android.utils.HeLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Host lookup for the data-collection requests (IHttpDns). Stands in for the HTTP DNS provider's
 * client, which this build does not have: config only logs the provider's account, and names are
 * resolved through the system resolver, limited by the timeout given to init. A failed lookup
 * answers "0", which DataHelper treats as "keep the original URL".
 */
public class HeHttpDns implements IHttpDns {

    private static final String TAG = "[HeHttpDns] ";
    private static final String FAILED = "0";

    private int timeoutMs = 1000;
    private ExecutorService executor;

    public void config(String id, String encryptType, String key) {
        HeLog.d(TAG + "config id: " + id + ", encryptType: " + encryptType);
    }

    /**
     * @param urls    not looked up ahead: nothing keeps the answers
     * @param timeout lookup timeout in milliseconds
     */
    @Override
    public synchronized void init(Context context, boolean configuration, List<String> urls, int timeout) {
        if (timeout > 0) {
            timeoutMs = timeout;
        }
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    @Override
    public List<String> getAddrByName(final String name) {
        try {
            Future<InetAddress[]> future = executor().submit(() -> InetAddress.getAllByName(name));
            InetAddress[] all = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            List<String> result = new ArrayList<>();
            for (InetAddress address : all) {
                if (address instanceof Inet4Address) {
                    result.add(address.getHostAddress());
                }
            }
            if (!result.isEmpty()) {
                return result;
            }
        } catch (Exception e) {
            HeLog.d(TAG + "lookup " + name + " failed: " + e);
        }
        return Collections.singletonList(FAILED);
    }

    @Override
    public void getAddrByNameAsync(final String name, final IHttpDnsCallback callback) {
        ExecutorService pool = executor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> addresses = getAddrByName(name);
                if (callback != null) {
                    callback.onHttpDnsResponse(addresses);
                }
            }
        });
    }

    @Override
    public synchronized void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
