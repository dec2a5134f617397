/*
 * Stand-in for com.android.billingclient.api.BillingConfig
 * (Google Play Billing Library; the Play store is not reached here).
 */
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
