/* Stand-in for the billing service, not the real client: it answers every purchase unpaid. */
package com.android.billingclient.api;

/** Product details. */
public final class e_2 {

    final String productId;
    final String productType;

    e_2(final String productId, final String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
