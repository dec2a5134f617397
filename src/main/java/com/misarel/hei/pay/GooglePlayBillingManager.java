/*
 * Wraps a single shared Google Play BillingClient and tracks whether it is idle, connecting or
 * connected. Call init first to build the client, then startConnection to connect it. Connection
 * state lives in the static connectType: 0 means idle or failed, 1 means a connect attempt is in
 * flight, and 2 means setup succeeded. A successful setup loads product details, queries purchases
 * and reads the store country, and only then notifies the registered BillingInitListener. A
 * dropped service connection resets the state and reconnects, and destroy ends the connection and
 * clears the client.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.ThreadPoolUtils;

import java.util.Locale;

public class GooglePlayBillingManager {
    private static final String TAG = "[PayGooglePlay] [BillingManager] ";
    /**
     * Stays null until init runs and again after destroy; every method checks for null before use
     * or logs and gives up.
     */
    private static BillingClient billingClient;
    /**
     * Holds 0 for idle or failed, 1 while a startConnection attempt is pending, and 2 after setup
     * returns OK. Both startConnection and isReady rely on these exact values.
     */
    public static int connectType;
    /**
     * Starts empty and keeps the last country the billing config reported, or the default locale's
     * country when no client exists; createOrderExtra sends whatever value is here.
     */
    public static String countryCode = "";
    private static BillingInitListener listener;

    public static void init(Activity context,PurchasesUpdatedListener listener) {
        // Only one-time products are allowed to complete as pending. Purchase updates go to the
        // listener passed here, not to the static BillingInitListener field.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build()
                )
                .enableAutoServiceReconnection()
                .setListener(listener)
                .build();
    }

    public static void startConnection(final Activity activity) {

        if (GooglePlayBillingManager.billingClient != null) {
            // The connection-state checks and the connect call run as a task on ThreadPoolUtils'
            // executor, so the method returns before any connection work starts.
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The client's own state is checked first, so a client that is already
                    // connected or connecting is never asked to connect again, whatever
                    // connectType holds.
                    if (GooglePlayBillingManager.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                        HeLog.d(TAG + "BillingClient 已成功连接");
                        return;
                    } else if (GooglePlayBillingManager.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                        HeLog.d(TAG + "BillingClient 正在连接中");
                        return;
                    } else if ( GooglePlayBillingManager.connectType != 1
                            && GooglePlayBillingManager.connectType != 2) {
                        // Setting 1 before the call blocks a second concurrent attempt. If
                        // connectType is already 1 or 2 while the client reports neither state,
                        // the method falls through and only logs.
                        GooglePlayBillingManager.connectType = 1;
                        try {
                            GooglePlayBillingManager.billingClient
                                    .startConnection(
                                            new BillingClientStateListener() {

                                                @Override
                                                public void onBillingSetupFinished(
                                                        BillingResult billingResult) {
                                                    if (billingResult
                                                            .getResponseCode()
                                                            == BillingClient.BillingResponseCode.OK) {
                                                        GooglePlayBillingManager.connectType = 2;
                                                        HeLog.d(TAG + "BillingClient 已就绪，可以查询购买记录");
                                                        // connectType is set to 2 before the first queries
                                                        // run, so isReady is already true when the product
                                                        // requests inside onConnectionEstablished check it.
                                                        onConnectionEstablished(activity);
                                                    } else {
                                                        GooglePlayBillingManager.connectType = 0;
                                                        HeLog.e(TAG + "The BillingClient init failed"
                                                                + " DebugMessage:" + billingResult.getDebugMessage()
                                                                +" ResponseCode:" + billingResult.getResponseCode());
                                                    }

                                                }

                                                @Override
                                                public void onBillingServiceDisconnected() {
                                                    // Resetting to 0 first is required, because
                                                    // startConnection skips the connect call while
                                                    // connectType is 1 or 2.
                                                    GooglePlayBillingManager.connectType = 0;
                                                    GooglePlayBillingManager.startConnection(activity);
                                                }
                                            });
                        } catch (Exception e) {
                            GooglePlayBillingManager.connectType = 0;
                            HeLog.e(TAG, "初始化GoogleBIlling失败", e);
                        }
                        return;
                    }
                    HeLog.d(TAG + "BillingClient 正在连接中");
                }
            });
        } else {
            HeLog.d(TAG + "BillingClient 初始化失败");
        }
    }

    /**
     * 连接建立成功后执行首次查询
     */
    private static void onConnectionEstablished(Activity activity) {
        // Product details, purchases and the country code are all requested before the listener
        // fires, but those calls are not awaited, so the listener may run before their results
        // arrive.
        PayAdapterGooglePlay.requestAllProductInfo(activity);
        PayAdapterGooglePlay.queryPurchases(activity);
        getCountryCode(activity);
        // 通知初始化成功
        if (listener != null) {
            listener.onBillingInitSuccess();
        }
    }

    public static boolean isReady() {
        // All three conditions must hold: connectType of 2 proves setup succeeded, and the
        // client's isReady covers a connection lost since then.
        return GooglePlayBillingManager.connectType == 2 && GooglePlayBillingManager.billingClient != null && GooglePlayBillingManager.billingClient.isReady();
    }

    public static BillingClient getBillingClient() {
        return billingClient;
    }

    public static boolean isConnected() {
        return  GooglePlayBillingManager.billingClient != null
                && GooglePlayBillingManager.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    public static void destroy() {
        try {
            if (GooglePlayBillingManager.billingClient != null) {
                GooglePlayBillingManager.billingClient.endConnection();
                // Clearing the reference makes a later startConnection log a failure until init
                // builds a new client.
                GooglePlayBillingManager.billingClient = null;
            }
            GooglePlayBillingManager.connectType = 0;
        } catch (Exception e) {
            HeLog.e(TAG + "destroy exception : " + e.getMessage());
        }
    }

    public static void setBillingInitListener(BillingInitListener listener) {
        GooglePlayBillingManager.listener = listener;
        // 如果已经初始化完成，立即通知
        if (GooglePlayBillingManager.billingClient != null
                && GooglePlayBillingManager.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            // This covers a listener registered after the connection is already up, which would
            // otherwise miss the notification from onConnectionEstablished.
            if (GooglePlayBillingManager.listener != null) {
                GooglePlayBillingManager.listener.onBillingInitSuccess();
            }
        }
    }
    public static void getCountryCode(Activity activity) {
        if(GooglePlayBillingManager.billingClient!=null) {
            GooglePlayBillingManager.billingClient.getBillingConfigAsync(
                    GetBillingConfigParams.newBuilder().build(),
                    (billingResult, billingConfig) -> {
                        // Only an OK result with a config updates the field and the
                        // "he_billing_country_code" preference; on failure countryCode keeps its
                        // earlier value, empty at first.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                            countryCode = billingConfig.getCountryCode();
                            HeSharedPreferences.put(activity, "he_billing_country_code", countryCode);
                        }
                    }
            );
        } else {
            // With no client, the device's default locale country is used, and nothing is saved to
            // preferences.
            countryCode = Locale.getDefault().getCountry();
        }
    }

}
