/*
 * A single-method callback that receives a BillingResult, so it can be written as a lambda.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
