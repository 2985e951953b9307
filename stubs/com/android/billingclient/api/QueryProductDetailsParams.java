// Stand-in for Google Play Billing's QueryProductDetailsParams: the products to query (builder a(), b list, a build).
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products;

        public Builder b(List<Product> products) {
            this.products = products;
            return this;
        }

        /**
         * No checks here; Play Billing rejects an empty list or mixed product types, while here a
         * null list fails only when BillingClient.d iterates it.
         */
        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        final String productId;
        final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * Play Billing's build throws when the id or type is missing; this one builds with
             * nulls.
             */
            public Product a() {
                return new Product(productId, productType);
            }
        }
    }
}
