package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test side of the billing stand-in: makes purchase flows end paid, and puts back its default
 * (every flow cancelled, no purchases held).
 */
public final class PlayStore {

    private static final BillingClient.PurchaseFlow CANCELLED = BillingClient.purchaseFlow;

    private PlayStore() {
    }

    /**
     * Each purchase flow ends paid; the purchase carries the SDK order id and, as with Play, stays
     * in the store until consumed.
     */
    public static void payFlows() {
        BillingClient.purchaseFlow = (activity, params, listener) -> {
            Purchase paid = purchase(params, 0);
            BillingClient.ownedPurchases.add(paid);
            listener.onPurchasesUpdated(
                    BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                    Collections.singletonList(paid));
        };
    }

    /** Whether the store still holds the purchase of that SDK order. */
    public static boolean owns(String orderId) {
        synchronized (BillingClient.ownedPurchases) {
            return BillingClient.ownedPurchases.stream()
                    .anyMatch(p -> orderId.equals(p.getAccountIdentifiers().getObfuscatedProfileId()));
        }
    }

    private static final List<BillingFlowParams> pending = new ArrayList<>();

    /** Each purchase flow ends pending (a slow payment method); completePending pays them later. */
    public static void payFlowsPending() {
        BillingClient.purchaseFlow = (activity, params, listener) -> {
            pending.add(params);
            listener.onPurchasesUpdated(
                    BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                    Collections.singletonList(purchase(params, 4)));
        };
    }

    /** The pending payments go through; the store then holds them as purchases. */
    public static void completePending() {
        for (BillingFlowParams params : pending) {
            BillingClient.ownedPurchases.add(purchase(params, 0));
        }
        pending.clear();
    }

    public static void reset() {
        BillingClient.purchaseFlow = CANCELLED;
        BillingClient.ownedPurchases.clear();
        pending.clear();
    }

    private static Purchase purchase(BillingFlowParams params, int state) {
        try {
            String sku = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + params.getObfuscatedProfileId())
                    .put("packageName", "com.misarel.hei.core")
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state)
                    .put("purchaseToken", "token-" + params.getObfuscatedProfileId())
                    .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                    .put("obfuscatedProfileId", params.getObfuscatedProfileId())
                    .put("acknowledged", false);
            return new Purchase(json.toString(), "signature");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
