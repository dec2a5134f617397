/*
 * Stand-in for com.android.billingclient.api.ProductDetails
 * (Google Play Billing Library; the Play store is not reached here).
 * Made from the product id asked for: the id is also the title; a trailing number in the id is the
 * price in cents ("gold_499" costs 4.99), an id without one costs 0.99; prices are in US dollars.
 * A subscription has one offer with one monthly pricing phase.
 */
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProductDetails {
    private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+)$");
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    private ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        Matcher m = TRAILING_NUMBER.matcher(productId);
        // For "gold_499" the match is 499, and 499 * 10_000 gives 4_990_000 micros (one cent is
        // 10_000 micros); "gold" has no trailing digits and takes 990_000, and "gold_0" costs 0.
        long micros = m.find() ? Long.parseLong(m.group(1)) * 10_000L : 990_000L;
        // Always formatted as US dollars, so 4.99 becomes "$4.99", where the real library gives
        // the price in the store's currency for the user.
        String formatted = NumberFormat.getCurrencyInstance(Locale.US).format(micros / 1_000_000.0);
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            oneTimeOffer = null;
            // The offer token is the id with ":monthly" added, such as "vip:monthly", not an
            // opaque token issued by the store as in the real library.
            subscriptionOffers = Collections.singletonList(new SubscriptionOfferDetails(productId + ":monthly",
                    new PricingPhases(Collections.singletonList(new PricingPhase(micros, formatted, "USD", "P1M")))));
        } else {
            oneTimeOffer = new OneTimePurchaseOfferDetails(micros, formatted, "USD");
            subscriptionOffers = null;
        }
    }

    static ProductDetails of(String productId, String productType) {
        return new ProductDetails(productId, productType);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String formattedPrice, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String priceCurrencyCode;
        private final String billingPeriod;

        PricingPhase(long priceAmountMicros, String formattedPrice, String priceCurrencyCode, String billingPeriod) {
            this.priceAmountMicros = priceAmountMicros;
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
            this.billingPeriod = billingPeriod;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }
}
