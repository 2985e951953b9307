// Stand-in for Google Play Billing's Purchase: b() products, c() state (1 purchased), d() token, f() acknowledged.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productId;
    private final int state;
    private final String token;
    boolean acknowledged;

    public Purchase(String productId, int state, String token) {
        this.productId = productId;
        this.state = state;
        this.token = token;
    }

    public List<String> b() {
        return Collections.singletonList(productId);
    }

    public int c() {
        return state;
    }

    public String d() {
        return token;
    }

    public boolean f() {
        return acknowledged;
    }
}
