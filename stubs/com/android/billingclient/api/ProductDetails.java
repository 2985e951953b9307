// Stand-in for Google Play Billing's ProductDetails: c() the product id, e() its subscription offers.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId) {
        this.productId = productId;
        // Every product gets one offer whatever its type; Play Billing gives null offers for
        // one-time products.
        this.offers = Collections.singletonList(new SubscriptionOfferDetails("offer:" + productId));
    }

    public String c() {
        return productId;
    }

    public List<SubscriptionOfferDetails> e() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String a() {
            return offerToken;
        }
    }
}
