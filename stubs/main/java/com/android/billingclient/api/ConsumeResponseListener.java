/*
 * Stand-in for com.android.billingclient.api.ConsumeResponseListener
 * (Google Play Billing Library; the Play store is not reached here).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
