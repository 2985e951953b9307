// Stand-in for Google Play Billing's BillingResult: c() is the response code (0 OK, 3 billing unavailable).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int c() {
        return responseCode;
    }
}
