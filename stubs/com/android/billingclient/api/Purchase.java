/* Stand-in for the billing service, not the real client: it answers every purchase unpaid. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    private final String productId;
    private final String token;
    boolean acknowledged;

    /** A purchased, not yet acknowledged purchase of one product. */
    public Purchase(final String productId, final String token) {
        this.productId = productId;
        this.token = token;
    }

    /** The state: 1 is purchased. */
    public int c() {
        return 1;
    }

    /** The product ids. */
    public List<String> b() {
        return Collections.singletonList(productId);
    }

    /** The token. */
    public String d() {
        return token;
    }

    /** Whether it is acknowledged. */
    public boolean f() {
        return acknowledged;
    }
}
