/*
 * Callback receiving a product-details query's BillingResult and h_2 value; LicenseManager uses it
 * to fill its product map.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.h_2;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, h_2 productDetailsResult);
}
