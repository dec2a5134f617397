/*
 * Runs one Google Play purchase: it looks up the product details that GooglePlayProductManager
 * cached, launches the billing flow with "<userId>-<goodsId>" as the obfuscated account id and the
 * SDK order id as the obfuscated profile id (the form GooglePlayDataConverter.PurchaseInfo parses
 * back), and turns Play's purchase updates into ChannelSDKCallback statuses: 1 purchased, 4
 * pending, 2 cancelled, 3 already owned, 0 failed. The message of a purchased or pending result is
 * the order id, so a pending order that completes later is recognised by HeSDKPayHelper. The
 * purchases of the last update are kept for the verification extra.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.utils.HeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All state is static, so only one payment is tracked at a time: a second processPay replaces the
 * callback and paying order id of the first.
 */
public class GooglePlayPaymentProcessor {
    private static final String TAG = "[PayGooglePlay] [PaymentProcessor] ";

    /**
     * Replaced by each pay call and kept afterwards, so a purchase that Play completes later still
     * reaches the callback of the payment that started it.
     */
    private static ChannelSDKCallback payCallback;
    /**
     * Order id of the most recently launched flow. An error answer, or an OK answer with no
     * purchases, carries no purchase to read an order id from, so this value is used to clear that
     * order's status entry.
     */
    private static String payingOrderId;
    /**
     * Starts as an empty list, not null. It is replaced only when Play reports OK with a non-null
     * list, so a later error leaves the previous purchases in place.
     */
    private static List<Purchase> purchaseInfo = new ArrayList<>();

    /**
     * A single static listener, handed out by getPurchasesUpdatedListener, that routes every
     * purchase update to handlePurchasesUpdated.
     */
    private static final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            handlePurchasesUpdated(billingResult, purchases);
        }
    };

    public static PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    /**
     * 最近一次支付回调中的订单
     */
    public static List<Purchase> getPurchaseInfo() {
        // Returns the stored list itself, which is the list Play passed in the last OK update.
        return purchaseInfo;
    }

    public static void processPay(Activity activity, PaymentInfo paymentInfo, UserInfo userInfo, ChannelSDKCallback callback) {
        // Stored before any check, so the failure results below and any later Play update all
        // reach this callback.
        payCallback = callback;
        if (!GooglePlayBillingManager.isReady()) {
            HeLog.e(TAG + "BillingClient 未就绪, 无法支付");
            // Starts reconnecting for a later attempt, but this call still fails at once; this
            // callback is not told when the connection becomes ready.
            GooglePlayBillingManager.startConnection(activity);
            callback.onResult(ChannelSDKCallback.STATUS_FAILED, ChannelSDKCallback.ERROR_PAY_CONNECT_ERROR, "billing client not ready");
            return;
        }

        // Details come only from the product manager's cache. A SKU that was never loaded into it
        // fails here with ORDER_STATE_PRODUCT_INVALID before any Play screen is shown.
        ProductDetails productDetails = GooglePlayProductManager.getProductDetails(paymentInfo.getSku(), paymentInfo.getSkuType());
        if (productDetails == null) {
            HeLog.e(TAG + "未获取到商品详情 : " + paymentInfo.getSku());
            callback.onResult(ChannelSDKCallback.STATUS_FAILED, ChannelSDKCallback.ORDER_STATE_PRODUCT_INVALID, "product details not found : " + paymentInfo.getSku());
            return;
        }

        BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // A subscription is bought through its first offer, the one whose price the product
        // manager shows.
        if (GooglePlayDataConverter.ProductType.SUBSCRIPTION.equals(paymentInfo.getSkuType())
                && productDetails.getSubscriptionOfferDetails() != null
                && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            productParams.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        // Example: user 1001 buying goods 7 under order A1 sends account id "1001-7" and profile
        // id "A1".
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .setObfuscatedAccountId(userInfo.getUserID() + "-" + paymentInfo.getGoodsId())
                .setObfuscatedProfileId(paymentInfo.getOrderId())
                .build();

        // Recorded before launching, so a purchase query that runs while the Play sheet is open
        // skips this order instead of reporting it as unfinished.
        payingOrderId = paymentInfo.getOrderId();
        GooglePlayStatusManager.setPaymentStatusInfo(payingOrderId, paymentInfo.getSku());
        BillingResult billingResult = GooglePlayBillingManager.getBillingClient().launchBillingFlow(activity, flowParams);
        HeLog.d(TAG + "launchBillingFlow : " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // OK only means the sheet opened; the outcome arrives later through the listener. Any
        // other code goes through the same handler with no purchases, so it takes the error
        // mapping and clears the status entry.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            handlePurchasesUpdated(billingResult, null);
        }
    }

    private static void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        HeLog.d(TAG + "onPurchasesUpdated : " + responseCode + " " + billingResult.getDebugMessage());
        // Read once into a local, so every result in this update goes to the same callback.
        ChannelSDKCallback callback = payCallback;

        // An OK code with a null list falls through to the switch and reaches its default,
        // reporting STATUS_FAILED with ERROR_PAY_UNKONWN.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchaseInfo = purchases;
            for (Purchase purchase : purchases) {
                GooglePlayDataConverter.logPurchaseDetails(purchase, "onPurchasesUpdated");
                GooglePlayDataConverter.PurchaseInfo info = new GooglePlayDataConverter.PurchaseInfo(purchase);
                GooglePlayDataConverter.logOrderProcessing(info.purchaseOrderId, info.sku, purchase.getPurchaseState(), "onPurchasesUpdated");
                GooglePlayStatusManager.removePaymentStatusInfo(info.purchaseOrderId);
                // With no callback, each purchase is still logged and its status entry is cleared,
                // so later queries stop skipping it.
                if (callback == null) {
                    continue;
                }
                // States other than PURCHASED and PENDING produce no callback. A list holding
                // several purchases calls back once for each purchase.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    callback.onResult(ChannelSDKCallback.STATUS_SUCCESS, 0, info.purchaseOrderId);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    callback.onResult(ChannelSDKCallback.STATUS_PENDING, ChannelSDKCallback.ERROR_PAY_PENDING, info.purchaseOrderId);
                }
            }
            return;
        }

        // Error answers carry no purchase, so the entry is cleared by the order id that was saved
        // when the flow launched.
        GooglePlayStatusManager.removePaymentStatusInfo(payingOrderId);
        if (callback == null) {
            return;
        }
        String message = billingResult.getDebugMessage();
        // Maps Play's response code to an SDK status and error code, and passes the debug message
        // through as the callback message.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                callback.onResult(ChannelSDKCallback.STATUS_CANCEL, 0, message);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                callback.onResult(ChannelSDKCallback.STATUS_OWN, ChannelSDKCallback.ERROR_PAY_OWN, message);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                callback.onResult(ChannelSDKCallback.STATUS_FAILED, ChannelSDKCallback.ORDER_STATE_NET_ERROR, message);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                callback.onResult(ChannelSDKCallback.STATUS_FAILED, ChannelSDKCallback.ORDER_STATE_IAP_NOT_ACTIVATED, message);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                callback.onResult(ChannelSDKCallback.STATUS_FAILED, ChannelSDKCallback.ORDER_STATE_PRODUCT_INVALID, message);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                callback.onResult(ChannelSDKCallback.STATUS_FAILED, ChannelSDKCallback.ORDER_STATE_PARAM_ERROR, message);
                break;
            default:
                callback.onResult(ChannelSDKCallback.STATUS_FAILED, ChannelSDKCallback.ERROR_PAY_UNKONWN, message);
                break;
        }
    }
}
