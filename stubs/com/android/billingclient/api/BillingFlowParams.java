// Stand-in for Google Play Billing's BillingFlowParams: the products and offers a purchase flow is for.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParams;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParams) {
        this.productDetailsParams = productDetailsParams;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParams;

        public Builder b(List<ProductDetailsParams> productDetailsParams) {
            this.productDetailsParams = productDetailsParams;
            return this;
        }

        /**
         * Builds even from a null or empty list, which Play Billing's build rejects with
         * IllegalArgumentException.
         */
        public BillingFlowParams a() {
            return new BillingFlowParams(productDetailsParams);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder c(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            /**
             * No checks here; Play Billing throws when the product details are missing.
             */
            public ProductDetailsParams a() {
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }
}
