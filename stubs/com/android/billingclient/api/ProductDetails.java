/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): only the
 * members the app calls. It answers as the store does for an unpaid user; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The stand-in's two products and their prices. */
public final class ProductDetails {
    final String productId, productType;
    final List<SubscriptionOfferDetails> offers;
    final OneTimePurchaseOfferDetails oneTime;

    ProductDetails(String productId, String productType, List<SubscriptionOfferDetails> offers, OneTimePurchaseOfferDetails oneTime) {
        this.productId = productId;
        this.productType = productType;
        this.offers = offers;
        this.oneTime = oneTime;
    }

    /**
     * Any id other than premium_lifetime_new counts as a subscription, including ids that the
     * table in of() does not know.
     */
    static String typeOf(String productId) {
        return "premium_lifetime_new".equals(productId) ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
    }

    /**
     * Unlike the library, which fetches details from Google Play, the details come from this fixed
     * table. Any other id gives null here. The offer tokens are the plain words monthly and
     * yearly, where Play hands out opaque tokens.
     */
    static ProductDetails of(String productId) {
        if ("premium".equals(productId)) {
            return new ProductDetails(productId, BillingClient.ProductType.SUBS, Arrays.asList(
                    new SubscriptionOfferDetails("monthly", new PricingPhase("$1.99", "P1M")),
                    new SubscriptionOfferDetails("yearly", new PricingPhase("$9.99", "P1Y"))), null);
        }
        if ("premium_lifetime_new".equals(productId)) {
            return new ProductDetails(productId, BillingClient.ProductType.INAPP, null, new OneTimePurchaseOfferDetails("$19.99"));
        }
        return null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    public static final class SubscriptionOfferDetails {
        final String offerToken;
        final PricingPhases phases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.phases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }
    }

    public static final class PricingPhases {
        final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) {
            this.list = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static final class PricingPhase {
        final String formattedPrice, billingPeriod;

        PricingPhase(String formattedPrice, String billingPeriod) {
            this.formattedPrice = formattedPrice;
            this.billingPeriod = billingPeriod;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }

    public static final class OneTimePurchaseOfferDetails {
        final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
