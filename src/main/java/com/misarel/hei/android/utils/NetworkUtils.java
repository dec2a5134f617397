/*
 * Answers questions about the device's connection through Android system services: whether a
 * network is connected, a label for its type, the carrier name and a local IPv4 address. Each
 * public method catches its own exceptions and falls back to a fixed value: false, "NO", "UNKNOWN"
 * or the empty string. The network type comes from the active NetworkInfo, and getMobileType maps
 * its cellular subtype to a generation label.
 */
package com.misarel.hei.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 网络状态工具：是否联网、网络类型、运营商、本机 IP。
 * Shared by the SDK and the data-collection (gsp) code.
 */
public class NetworkUtils {

    private static final String TAG = "[NetworkUtils] ";

    /** Type reported when there is no active connection. */
    public static final String NETWORK_NO = "NO";

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // The service is looked up through the application context. A missing ConnectivityManager
        // gives null, which callers treat as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isConnect(Context context) {
        // A null context is checked explicitly here, while the other methods rely on catching the
        // exception it would cause.
        if (context == null) {
            return false;
        }
        try {
            NetworkInfo info = getActiveNetworkInfo(context);
            return info != null && info.isConnected();
        } catch (Exception e) {
            HeLog.e(TAG, "isConnect error", e);
            return false;
        }
    }

    /**
     * 网络类型：WIFI、2G、3G、4G、5G、MOBILE（未知的移动网络）、ETHERNET，无网络时为 "NO"。
     */
    public static String getNetworkType(Context context) {
        try {
            NetworkInfo info = getActiveNetworkInfo(context);
            // An active network that is still connecting counts as no network, the same as having
            // none at all.
            if (info == null || !info.isConnected()) {
                return NETWORK_NO;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "WIFI";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ETHERNET";
                case ConnectivityManager.TYPE_MOBILE:
                    return getMobileType(info.getSubtype());
                // Other connection types, such as Bluetooth or VPN, are labelled "MOBILE", the
                // same as an unknown cellular subtype.
                default:
                    return "MOBILE";
            }
        } catch (Exception e) {
            HeLog.e(TAG, "getNetworkType error", e);
            return NETWORK_NO;
        }
    }

    /**
     * Maps a TelephonyManager network-type constant to a generation label. For example,
     * NETWORK_TYPE_HSPAP gives "3G" and NETWORK_TYPE_LTE gives "4G", while any unlisted or unknown
     * value gives "MOBILE".
     */
    private static String getMobileType(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, where cellular service is carried over Wi-Fi, is grouped with LTE as "4G".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /**
     * 运营商名称（SIM 卡运营商），取不到时为 "UNKNOWN"，never null.
     */
    public static String getOperatorType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The SIM carrier name is preferred. When it is empty, the name of the network the
                // device is registered on is used instead.
                String name = tm.getSimOperatorName();
                if (TextUtils.isEmpty(name)) {
                    name = tm.getNetworkOperatorName();
                }
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        } catch (Exception e) {
            HeLog.e(TAG, "getOperatorType error", e);
        }
        return "UNKNOWN";
    }

    /**
     * 本机 IPv4 地址（第一个非回环地址），取不到时为 ""。
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are checked in the order the system lists them, so on a device with both
            // Wi-Fi and cellular up, the returned address depends on that order.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Only IPv4 addresses qualify, so an interface that has only IPv6 addresses is
                    // passed over.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            HeLog.e(TAG, "getIpAddress error", e);
        }
        return "";
    }
}
