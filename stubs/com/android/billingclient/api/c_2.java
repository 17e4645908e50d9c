/* Stand-in for the billing service, not the real client: it answers every purchase unpaid. */
package com.android.billingclient.api;

import java.util.List;

/** Parameters of a purchase flow. */
public final class c_2 {

    final List<b_2> products;

    private c_2(final List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<b_2> products;

        public Builder b(final List<b_2> products) {
            this.products = products;
            return this;
        }

        public c_2 a() {
            return new c_2(products);
        }
    }

    /** The details of one product to buy. */
    public static final class b_2 {
        final e_2 details;

        private b_2(final e_2 details) {
            this.details = details;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private e_2 details;

            public Builder b(final e_2 details) {
                this.details = details;
                return this;
            }

            public b_2 a() {
                return new b_2(details);
            }
        }
    }
}
