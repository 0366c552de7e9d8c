// Stand-in for Google Play Billing's BillingFlowParams: the products to buy.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class d {
    final List<b_2> products;

    private d(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products = new ArrayList<>();

        public Builder b(List<b_2> products) {
            this.products = new ArrayList<>(products);
            return this;
        }

        public d a() {
            // An empty product list is accepted here and refused later by the client, whereas Play
            // Billing's builder throws on it.
            return new d(products);
        }
    }

    // One product to buy: its details and, for a subscription, the chosen offer's token.
    public static class b_2 {
        final f_2 details;
        final String offerToken;

        private b_2(f_2 details, String offerToken) {
            this.details = details;
            this.offerToken = offerToken;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private f_2 details;
            private String offerToken;

            public Builder c(f_2 details) {
                this.details = details;
                return this;
            }

            public Builder b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public b_2 a() {
                if (details == null) {
                    throw new IllegalArgumentException("Product details are required.");
                }
                return new b_2(details, offerToken);
            }
        }
    }
}
