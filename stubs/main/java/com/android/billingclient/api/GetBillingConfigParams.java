/*
 * Stand-in for com.android.billingclient.api.GetBillingConfigParams
 * (Google Play Billing Library; the Play store is not reached here).
 */
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    private GetBillingConfigParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
