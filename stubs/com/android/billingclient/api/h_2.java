// Stand-in for Google Play Billing's QueryProductDetailsResult: a() the product details found.
package com.android.billingclient.api;

import java.util.List;

public final class h_2 {
    private final List<ProductDetails> productDetails;

    h_2(List<ProductDetails> productDetails) {
        this.productDetails = productDetails;
    }

    public List<ProductDetails> a() {
        return productDetails;
    }
}
