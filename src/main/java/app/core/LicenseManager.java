/*
 * Tracks whether the user holds a subscription, using a billing client and a stored preference
 * flag. startConnection must run first: it builds the client with a purchases-updated callback
 * and, once setup reports code 0, queries active subscriptions and the details of seven
 * subscription products. Active-purchase results and purchase updates write BWR_PREMIUM_APP and
 * userSubscribed together, while product details go into productDetailsMap, which
 * launchPurchaseFlow reads to start a purchase. Results arrive in callbacks, so state changes
 * after the triggering calls have returned.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.h_2;

import app.billing.AcknowledgeParams;
import app.billing.AcknowledgePurchaseResponseListener;
import app.billing.BillingSetupListener;
import app.billing.ProductDetailsResponseListener;
import app.billing.PurchasesResponseListener;
import app.billing.PurchasesUpdatedListener;
import app.billing.QueryPurchasesParams;

import com.lanvaro.free.Preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicenseManager implements Serializable {
    /**
     * Null until startConnection runs; every other billing method dereferences it, so they all
     * depend on that call coming first.
     */
    private BillingClient billingClient;

    /**
     * Gates all console logging; while false, nothing in this class prints.
     */
    boolean debug = false;

    Preferences preferences = null;

    String key = "";

    /**
     * Set true when startConnection begins; only onBillingServiceDisconnected sets it back to
     * false, so it stays true after a successful setup.
     */
    public Boolean connecting = false;

    /**
     * True once setup succeeded and both queries were sent, not once their results arrived;
     * cleared again on disconnect.
     */
    public Boolean billingReady = false;

    /**
     * In-memory copy of the subscription flag, seeded from preferences in the constructor and
     * rewritten alongside BWR_PREMIUM_APP by the purchase callbacks; isUserSubscribed reads the
     * preference instead of this field.
     */
    public Boolean userSubscribed = false;

    Context context = null;

    /**
     * Product details keyed by what pd.c() returns, filled by queryProductDetails; entries are
     * added or replaced but never removed, and launchPurchaseFlow looks ids up here.
     */
    private Map productDetailsMap = new HashMap();

    /**
     * Only reads stored state; no billing work starts until startConnection is called.
     */
    public LicenseManager(String key, Context context) {
        this.key = key;
        preferences = new Preferences();
        this.context = context;
        userSubscribed = preferences.isPremiumApp(context);
        if (userSubscribed) {
            if (debug) {
                System.out.println("Licensingv4: license pref user subscribed");
                return;
            }
            if (debug)
                System.out.println("Licensingv4: license pref user not subscribed");
        }

    }

    private void acknowledgePurchase(Purchase purchase) {
        // purchase.f() picks the branch: when false, an AcknowledgeParams built from purchase.d()
        // is sent through billingClient.a, whose callback only logs; when true the purchase is
        // just logged.
        if (!purchase.f()) {
            AcknowledgeParams acknowledgeParams =
                    AcknowledgeParams.newBuilder()
                            .setPurchaseToken(purchase.d())
                            .build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            // response code 0 means success
                            if (billingResult.c() == 0 && debug)
                                System.out.println("Licensingv4:Purchase acknowledged successfullly");
                        }
                    };
            billingClient.a(acknowledgeParams, acknowledgePurchaseResponseListener);
        } else if (debug) {
            System.out.println("Licensingv4:Purchase already acknowledged");
        }
    }

    /**
     * Asks for purchases of type "subs" and, on code 0, treats the first purchase in state 1 as
     * the active subscription; the outcome is stored both in preferences and in userSubscribed.
     */
    private void queryActivePurchases(Context context) {
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType("subs")
                        .build();

        billingClient.e(queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(
                            BillingResult billingResult,
                            List purchases) {
                        // A non-zero result code skips everything below, so the stored flag and
                        // userSubscribed keep their previous values.
                        if (billingResult.c() == 0) {
                            // Example: for purchases in states 2, 1, 1, the second is acknowledged
                            // and stored as subscribed, and the return means the third is never
                            // looked at.
                            for (Purchase purchase : (List<Purchase>) purchases) {
                                if (debug)
                                    System.out.println("Licensingv4: purhcaselist :" + purchase.b().toString());
                                if (debug)
                                    System.out.println("Licensingv4: purhcased:" + purchase.b().toString());
                                // purchase state 1 means purchased
                                if (purchase.c() == 1) {
                                    acknowledgePurchase(purchase);
                                    preferences.putPrefInt(context, "BWR_PREMIUM_APP", 1);
                                    userSubscribed = true;
                                    return;
                                }
                            }
                            // no purchased subscription found
                            preferences.putPrefInt(context, "BWR_PREMIUM_APP", 0);
                            // Reached when the list is empty or holds no state-1 purchase; the
                            // stored flag was just set to 0 to match.
                            userSubscribed = false;
                        }
                    }
                }
        );
    }

    /**
     * Builds one request for seven subscription product ids, all of type "subs", and on code 0
     * stores each returned ProductDetails under pd.c(); launchPurchaseFlow can only start flows
     * for ids that come back here.
     */
    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b("bwr_main_sub")
                        .c("subs")
                        .a());
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b("bwr_dev_yearly_sub")
                        .c("subs")
                        .a());
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b("bwr_dev_threem_sub")
                        .c("subs")
                        .a());
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b("bwr_underdev_yearly_sub")
                        .c("subs")
                        .a());
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b("bwr_underdev_threem_sub")
                        .c("subs")
                        .a());
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b("bwr_week_sub")
                        .c("subs")
                        .a());
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b("bwr_month_sub")
                        .c("subs")
                        .a());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.a()
                        .b(productList)
                        .a();

        billingClient.d(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, h_2 productDetailsResult) {
                        if (billingResult.c() == 0) {
                            for (ProductDetails pd : (List<ProductDetails>) productDetailsResult.a()) {
                                if (debug) System.out.println("Licensingv4: productid :" + pd.c().toString());
                                // A product returned again replaces its earlier entry, since the
                                // map holds one value per key.
                                productDetailsMap.put(pd.c(), pd);
                            }
                        }
                    }
                }
        );

    }

    /**
     * Called for each purchase in an update; only state 1 changes anything, storing the flag as 1,
     * setting userSubscribed and then acknowledging, while other states leave every field and the
     * stored flag as they were.
     */
    void handlePurchase(Purchase purchase, Context context) {

        if (purchase.c() == 1) {
            if (debug) System.out.println("LicensingV4 : state purchased so updating isuserSubscribed");
            preferences.putPrefInt(context, "BWR_PREMIUM_APP", 1);
            userSubscribed = true;
            acknowledgePurchase(purchase);
        } else {
            int state = purchase.c();

        }
    }

    /**
     * Reads the stored BWR_PREMIUM_APP value rather than the userSubscribed field; any value above
     * 0 counts, so the 1 written by the purchase paths gives true and the 0 gives false.
     */
    public boolean isUserSubscribed() {
        return preferences.getPrefInt(context, "BWR_PREMIUM_APP") > 0;
    }

    public Boolean getBillingReady() {
        return billingReady;
    }

    public Boolean isConnecting() {
        return connecting;
    }

    /**
     * context must be an Activity, since it is cast to one for billingClient.b, and pid must match
     * a key already placed in productDetailsMap.
     */
    public void launchPurchaseFlow(Context context, String pid) {
        ProductDetails pd =
                (ProductDetails) productDetailsMap.get(pid);
        // Returns quietly when details for pid aren't there, for example if this runs before the
        // product query's callback, or pid was not among the ids requested or returned.
        if (pd == null) {
            if (debug) System.out.println("Licensingv4: No product details for " + pid);
            return;
        }

        // Get the offerToken of the first offer
        String offerToken = ((ProductDetails.SubscriptionOfferDetails) pd.e().get(0)).a();
        // Built from pd and offerToken through the ProductDetailsParams builder, then wrapped by
        // I1.i_2.t to become the product list of BillingFlowParams.
        I1.i_2 productDetailsParamsList =
                I1.i_2.t(
                        BillingFlowParams.ProductDetailsParams.a()
                                .c(pd)
                                .b(offerToken)
                                .a()
                );
        // now set the product details param on the billing client to launch the flow
        BillingFlowParams billingFlowParams =
                BillingFlowParams.a()
                        .b(productDetailsParamsList)
                        .a();

        billingClient.b((Activity) context, billingFlowParams);
    }

    /**
     * Creates a new billingClient on each call, replacing the field, then starts setup; purchase
     * updates and the setup result come back through the listeners registered here, which keep
     * this call's context for preference writes.
     */
    public void startConnection(Context context) {
        connecting = true;
        billingClient = BillingClient.c(context)
                .c(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
                        // A null list with code 0 is treated like a failure: nothing is handled
                        // and the stored flag is left as it was.
                        if (billingResult.c() == 0
                                && purchases != null) {
                            for (Purchase purchase : (List<Purchase>) purchases) {
                                handlePurchase(purchase, context);
                            }
                        } else {
                            billingResult.c();
                        }
                    }
                })
                .b(
                        com.android.billingclient.api.e_2.c()
                                .b()
                                .a()
                )
                .a();

        // Setup starts only after the client above is assigned to the field, so the queries run
        // from its callback find it set.
        billingClient.f(
                new BillingSetupListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.c() == 0) {
                            // The billing client is ready, query purchases and products
                            queryActivePurchases(context);
                            // Both queries run asynchronously; billingReady is set right after
                            // they are sent, before either result is in.
                            queryProductDetails();
                            billingReady = true;
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Both flags are cleared, but nothing reconnects here; calling
                        // startConnection again builds a fresh client.
                        billingReady = false;
                        connecting = false;
                    }
                }
        );
    }

}
