package com.misarel.gsp.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.misarel.gsp.android.httpdns.IHttpDns;
import com.misarel.gsp.android.httpdns.IHttpDnsCallback;
import com.misarel.hei.android.utils.HeLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Host lookup for the data-collection requests (IHttpDns). The account id, encrypt type and key
 * of the HTTP DNS provider are kept from config; this build has no provider client, so names are
 * resolved through the system resolver, limited by the timeout given to init and cached for
 * CACHE_TTL_MS. A failed lookup answers "0", which DataHelper treats as "keep the original URL".
 */
public class HeHttpDns implements IHttpDns {

    private static final String TAG = "[HeHttpDns] ";
    private static final long CACHE_TTL_MS = 10 * 60 * 1000L;
    private static final String FAILED = "0";

    private String dnsId;
    private String encryptType;
    private String dnsKey;
    private int timeoutMs = 1000;
    private ExecutorService executor;
    private final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();

    private static class CacheEntry {
        final List<String> addresses;
        final long time;

        CacheEntry(List<String> addresses, long time) {
            this.addresses = addresses;
            this.time = time;
        }
    }

    public void config(String id, String encryptType, String key) {
        this.dnsId = id;
        this.encryptType = encryptType;
        this.dnsKey = key;
        HeLog.d(TAG + "config id: " + id + ", encryptType: " + encryptType);
    }

    /**
     * @param urls    addresses whose hosts are looked up at once (pre-resolve)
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
        if (urls != null) {
            for (String url : urls) {
                final String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
                if (!TextUtils.isEmpty(host)) {
                    getAddrByNameAsync(host, null);
                }
            }
        }
    }

    @Override
    public List<String> getAddrByName(String name) {
        CacheEntry entry = cache.get(name);
        if (entry != null && System.currentTimeMillis() - entry.time < CACHE_TTL_MS) {
            return entry.addresses;
        }
        List<String> addresses = lookup(name);
        if (!FAILED.equals(addresses.get(0))) {
            cache.put(name, new CacheEntry(addresses, System.currentTimeMillis()));
        }
        return addresses;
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
        cache.clear();
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    private List<String> lookup(final String name) {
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
}
