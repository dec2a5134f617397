/*
 * Stand-in for com.android.billingclient.api.BillingConfigResponseListener
 * (Google Play Billing Library; the Play store is not reached here).
 */
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
