// Stand-in for Google Play Billing's ProductDetails: one product of the store's catalog.
package com.android.billingclient.api;

import java.util.List;

public class f_2 {
    private final String productId;
    private final String productType;
    private final String name;
    private final String title;
    private final String description;
    private final OneTimeOffer oneTimeOffer;
    private final List<SubscriptionOffer> subscriptionOffers;

    f_2(String productId, String productType, String name, String title, String description,
            OneTimeOffer oneTimeOffer, List<SubscriptionOffer> subscriptionOffers) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.title = title;
        this.description = description;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = subscriptionOffers;
    }

    public String a() {
        return description;
    }

    public String b() {
        return title;
    }

    // The offer of a one-time ("inapp") product; null for a subscription.
    public OneTimeOffer c() {
        return oneTimeOffer;
    }

    public String d() {
        return productId;
    }

    // "inapp" or "subs"
    public String e() {
        return productType;
    }

    // The offers of a subscription ("subs"); null for a one-time product.
    public List<SubscriptionOffer> f() {
        return subscriptionOffers;
    }

    public String g() {
        return name;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", type=" + productType + ", title=" + title + "}";
    }

    public static class OneTimeOffer {
        private final String formattedPrice;
        private final long priceMicros;
        private final String currency;

        OneTimeOffer(String formattedPrice, long priceMicros, String currency) {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public String a() {
            return formattedPrice;
        }

        public long b() {
            return priceMicros;
        }

        public String c() {
            return currency;
        }
    }

    /**
     * Holds only the offer token and the pricing phases in this stub, unlike Google Play Billing's
     * SubscriptionOfferDetails, which also gives the base plan id, the offer id and the offer
     * tags.
     */
    public static class SubscriptionOffer {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOffer(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String a() {
            return offerToken;
        }

        public PricingPhases b() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<b_2> phases;

        PricingPhases(List<b_2> phases) {
            this.phases = phases;
        }

        public List<b_2> a() {
            return phases;
        }
    }

    // One pricing phase of a subscription offer.
    public static class b_2 {
        /**
         * A phase here has no billing cycle count or recurrence mode, unlike Google Play Billing's
         * PricingPhase, which reports both.
         */
        private final String billingPeriod;
        private final String formattedPrice;
        private final long priceMicros;
        private final String currency;

        b_2(String billingPeriod, String formattedPrice, long priceMicros, String currency) {
            this.billingPeriod = billingPeriod;
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        // ISO 8601 period, e.g. "P1W"
        public String a() {
            return billingPeriod;
        }

        public String b() {
            return formattedPrice;
        }

        public long c() {
            return priceMicros;
        }

        public String d() {
            return currency;
        }
    }
}
