/*
 * Finds the Google Play purchases that are paid but not yet finished: it queries in-app products,
 * then subscriptions, and turns each purchased one that matches a configured product into a
 * PaymentInfo through GooglePlayDataConverter (promo-code purchases carry no SDK order). The
 * purchase of the payment in progress is left to GooglePlayPaymentProcessor. The callback gets 1
 * with the list, or 0 when billing is not ready or either query fails. consumePurchases consumes
 * the purchases the server has verified, so Play no longer holds them as unfinished.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.utils.HeLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state of its own: each queryPurchases call collects into its own list, so overlapping
 * calls do not mix their results.
 */
public class GooglePlayPurchaseManager {
    private static final String TAG = "[PayGooglePlay] [PurchaseManager] ";

    public static void queryPurchases(final Activity activity, final List<PaymentInfo> products, final ChannelSDKRequestProductCallback callback) {
        // When billing is not ready, the callback gets 0 before reconnection starts, so the caller
        // has to query again later.
        if (!GooglePlayBillingManager.isReady()) {
            HeLog.e(TAG + "BillingClient 未就绪, 无法查询未完成订单");
            callback.onResult(0, null);
            GooglePlayBillingManager.startConnection(activity);
            return;
        }
        // Shared by both chained queries: in-app results are added first, then subscription
        // results.
        final List<PaymentInfo> missOrders = new ArrayList<>();
        // The subscription query starts only when the in-app query completes, so the two never
        // overlap and the success callback fires once, after both. If the in-app query fails, the
        // subscription query never starts and the callback gets that single 0.
        queryPurchases(BillingClient.ProductType.INAPP, products, missOrders, new Runnable() {
            @Override
            public void run() {
                queryPurchases(BillingClient.ProductType.SUBS, products, missOrders, new Runnable() {
                    @Override
                    public void run() {
                        HeLog.d(TAG + "未完成订单数量 : " + missOrders.size());
                        callback.onResult(1, missOrders);
                    }
                }, callback);
            }
        }, callback);
    }

    private static void queryPurchases(final String productType, final List<PaymentInfo> products, final List<PaymentInfo> missOrders,
                                       final Runnable next, final ChannelSDKRequestProductCallback callback) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        GooglePlayBillingManager.getBillingClient().queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // A failure reports 0 and does not run next, which ends the chain. Purchases
                // already collected by the earlier step are dropped with it.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    HeLog.e(TAG + productType + " 订单查询失败 : " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    callback.onResult(0, null);
                    return;
                }
                // A null list counts as no purchases, and the chain continues.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        PaymentInfo paymentInfo = toPaymentInfo(purchase, products);
                        if (paymentInfo != null) {
                            missOrders.add(paymentInfo);
                        }
                    }
                }
                next.run();
            }
        });
    }

    /**
     * 消耗验单成功的订单: msg 是验单返回的订单数组, 成功订单的 paymentExtend 带有 purchaseToken
     */
    public static void consumePurchases(final String msg) {
        if (!GooglePlayBillingManager.isReady()) {
            HeLog.e(TAG + "BillingClient 未就绪, 无法消耗订单");
            return;
        }
        try {
            // Example:
            // [{"orderId":"A1","orderPayState":"SUCCESS","paymentExtend":"{\"purchaseToken\":\"t\"}"}]
            // consumes token t. An order with any other state, or with no token, is skipped.
            JSONArray orders = new JSONArray(msg);
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // paymentExtend is read as a string and parsed again, so it may be a JSON object
                // or a string holding one. A missing purchaseToken gives an empty string, not
                // null.
                String purchaseToken = new JSONObject(order.optString("paymentExtend", "{}")).optString("purchaseToken");
                if (!"SUCCESS".equals(order.optString("orderPayState")) || purchaseToken.isEmpty()) {
                    continue;
                }
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                // Consumption runs asynchronously and its result is only logged; nothing is
                // reported back to the caller.
                GooglePlayBillingManager.getBillingClient().consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        HeLog.d(TAG + "consumeAsync " + order.optString("orderId") + " : " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    }
                });
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop, but orders before it have already been sent for
            // consumption.
            HeLog.e(TAG + "consumePurchases exception : " + e.getMessage());
        }
    }

    private static PaymentInfo toPaymentInfo(Purchase purchase, List<PaymentInfo> products) {
        GooglePlayDataConverter.logPurchaseDetails(purchase, "queryPurchases");
        // Pending purchases and other states are not returned; only paid purchases count as
        // unfinished.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return null;
        }
        GooglePlayDataConverter.PurchaseInfo purchaseInfo = new GooglePlayDataConverter.PurchaseInfo(purchase);
        PaymentInfo product = null;
        if (products != null) {
            // Matches on SKU only, and the first configured entry with that SKU wins.
            for (PaymentInfo info : products) {
                if (purchaseInfo.sku.equals(info.getSku())) {
                    product = info;
                    break;
                }
            }
        }
        // A purchase whose product is missing from the configuration is dropped, not reported.
        if (product == null) {
            HeLog.e(TAG + "计费配置中没有该商品 : " + purchaseInfo.sku);
            return null;
        }
        // Skipping the order being paid keeps it from being reported here as well as through the
        // purchase update.
        if (GooglePlayDataConverter.isCurrentPayingOrder(purchaseInfo, product)) {
            HeLog.d(TAG + "订单正在支付中, 跳过 : " + purchaseInfo.purchaseOrderId);
            return null;
        }
        GooglePlayDataConverter.logOrderProcessing(purchaseInfo.purchaseOrderId, purchaseInfo.sku, purchase.getPurchaseState(), "queryPurchases");
        if (purchaseInfo.isPromoCodeProduct) {
            return GooglePlayDataConverter.createPromoCodePaymentInfo(purchaseInfo, product);
        }
        return GooglePlayDataConverter.createNormalPaymentInfo(purchaseInfo, product);
    }
}
