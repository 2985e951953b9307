/*
 * Carries the product type for a purchases query, fixed at construction: the builder collects it,
 * build rejects a missing value, and the constructor pulls it from the builder through
 * readProductType.
 */
package app.billing;

public final class QueryPurchasesParams {
    private final String productType;

    QueryPurchasesParams(QueryPurchasesParamsBuilder queryPurchasesParamsBuilder, QueryPurchasesMarker marker) {
        // The value is copied once, so later setProductType calls on the same builder don't change
        // this instance.
        this.productType = QueryPurchasesParamsBuilder.readProductType(queryPurchasesParamsBuilder);
    }

    public static QueryPurchasesParamsBuilder newBuilder() {
        return new QueryPurchasesParamsBuilder(null);
    }

    public final String getProductType() {
        return this.productType;
    }

    public static class QueryPurchasesParamsBuilder {
        private String productType;

        QueryPurchasesParamsBuilder(QueryPurchasesMarker marker) {
        }

        static String readProductType(QueryPurchasesParamsBuilder queryPurchasesParamsBuilder) {
            return queryPurchasesParamsBuilder.productType;
        }

        public QueryPurchasesParams build() {
            // Only null fails; any non-null string, including an empty one, is accepted.
            // LicenseManager passes "subs".
            if (this.productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new QueryPurchasesParams(this, null);
        }

        public QueryPurchasesParamsBuilder setProductType(String str) {
            this.productType = str;
            return this;
        }
    }
}
