/* Stand-in for the billing service, not the real client: it answers every purchase unpaid. */
package com.android.billingclient.api;

/** A billing result. */
public final class d_2 {

    private final int responseCode;

    d_2(final int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code; 0 is success. */
    public int a() {
        return responseCode;
    }
}
