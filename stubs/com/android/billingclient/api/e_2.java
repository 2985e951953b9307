// Stand-in for Google Play Billing's PendingPurchasesParams: built by e_2.c().b().a() (b enables one-time products).
package com.android.billingclient.api;

public final class e_2 {
    private e_2() {
    }

    public static Builder c() {
        return new Builder();
    }

    public static final class Builder {
        public Builder b() {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
