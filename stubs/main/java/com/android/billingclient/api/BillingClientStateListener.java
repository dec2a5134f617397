/*
 * Stand-in for com.android.billingclient.api.BillingClientStateListener
 * (Google Play Billing Library; the Play store is not reached here).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
