/*
 * Stand-in for com.android.billingclient.api.BillingClient
 * (Google Play Billing Library; the Play store is not reached here).
 * It connects, answers product queries with details made from the product ids asked for, and
 * answers every purchase flow unpaid: the user cancels (USER_CANCELED to the
 * PurchasesUpdatedListener). The store holds no purchases; consuming one removes it from the
 * store. Listeners are called on the main thread, as the real library does.
 *
 * Test hook: purchaseFlow and ownedPurchases are package-private. Only a class of this package
 * placed among the tests (src/test/java/com/android/billingclient/api) can give a purchase flow
 * another answer or put purchases in the store; nothing in main code, stubs or settings does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BillingClient {

    /**
     * How a launched purchase flow ends; called on the main thread.
     */
    interface PurchaseFlow {
        void launch(Activity activity, BillingFlowParams params, PurchasesUpdatedListener listener);
    }

    static PurchaseFlow purchaseFlow = (activity, params, listener) -> listener.onPurchasesUpdated(
            result(BillingResponseCode.USER_CANCELED, "User canceled"), null);

    /**
     * The purchases the store holds for the user, as queryPurchasesAsync answers them.
     */
    static final List<Purchase> ownedPurchases = Collections.synchronizedList(new ArrayList<>());

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        if (connectionState == ConnectionState.CLOSED) {
            main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client was already closed and can't be reused. Please create another instance.")));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        main.post(() -> {
            if (connectionState == ConnectionState.CONNECTING) {
                connectionState = ConnectionState.CONNECTED;
            }
            stateListener.onBillingSetupFinished(isReady() ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected."));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        BillingResult r = readyResult();
        main.post(() -> configListener.onBillingConfigResponse(r,
                r.getResponseCode() == BillingResponseCode.OK ? new BillingConfig(Locale.getDefault().getCountry()) : null));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        BillingResult r = readyResult();
        List<ProductDetails> details = new ArrayList<>();
        if (r.getResponseCode() == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                details.add(ProductDetails.of(product.getProductId(), product.getProductType()));
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(r, new QueryProductDetailsResult(details)));
    }

    /**
     * Returns OK when the flow is launched; its outcome reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = readyResult();
        if (r.getResponseCode() == BillingResponseCode.OK) {
            main.post(() -> purchaseFlow.launch(activity, params, listener));
        }
        return r;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        BillingResult r = readyResult();
        List<Purchase> purchases = new ArrayList<>();
        if (r.getResponseCode() == BillingResponseCode.OK) {
            synchronized (ownedPurchases) {
                for (Purchase p : ownedPurchases) {
                    if (params.getProductType().equals(typeOf(p))) {
                        purchases.add(p);
                    }
                }
            }
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(r, purchases));
    }

    /**
     * The store gives up the purchase with that token (ITEM_NOT_OWNED when it holds none).
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        BillingResult r = readyResult();
        if (r.getResponseCode() == BillingResponseCode.OK
                && !ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()))) {
            r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        }
        BillingResult answer = r;
        main.post(() -> consumeListener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    private BillingResult readyResult() {
        return isReady() ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    /**
     * A subscription purchase carries autoRenewing in its JSON; a one-time purchase does not.
     */
    private static String typeOf(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).has("autoRenewing") ? ProductType.SUBS : ProductType.INAPP;
        } catch (JSONException e) {
            return ProductType.INAPP;
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
