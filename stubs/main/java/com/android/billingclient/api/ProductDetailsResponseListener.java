/*
 * Stand-in for com.android.billingclient.api.ProductDetailsResponseListener
 * (Google Play Billing Library; the Play store is not reached here).
 */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult);
}
