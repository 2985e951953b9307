/*
 * Two callbacks: one receives a BillingResult, the other takes no arguments.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface BillingSetupListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
