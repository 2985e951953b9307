// Stand-in for Google Play Billing's BillingClient: no Play store here, it answers unpaid (setup OK, no purchases, details for the queried products, a purchase flow that reports billing unavailable) unless a test sets testPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.billing.AcknowledgeParams;
import app.billing.AcknowledgePurchaseResponseListener;
import app.billing.BillingSetupListener;
import app.billing.ProductDetailsResponseListener;
import app.billing.PurchasesResponseListener;
import app.billing.PurchasesUpdatedListener;
import app.billing.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    /** Test hook: when set, purchase queries answer this purchase and a purchase flow reports it bought. */
    public static Purchase testPurchase;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public void f(BillingSetupListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(0)));
    }

    public void e(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = testPurchase == null ? Collections.emptyList() : Collections.singletonList(testPurchase);
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(0), purchases));
    }

    public void d(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        handler.post(() -> listener.onProductDetailsResponse(new BillingResult(0), new h_2(details)));
    }

    public void a(AcknowledgeParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = testPurchase;
        if (purchase != null && purchase.d().equals(params.getPurchaseToken())) {
            purchase.acknowledged = true;
        }
        handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(0)));
    }

    public BillingResult b(Activity activity, BillingFlowParams params) {
        Purchase purchase = testPurchase;
        // Ignores params: the flow reports testPurchase whatever product it names, where Play
        // Billing shows its purchase screen for that product.
        BillingResult result = new BillingResult(purchase == null ? 3 : 0);
        List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder c(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder b(e_2 pendingPurchasesParams) {
            return this;
        }

        /**
         * Builds without checks and drops the pending-purchases argument; Play Billing's build
         * throws IllegalArgumentException when no purchases-updated listener was set or pending
         * purchases were not enabled.
         */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }
}
