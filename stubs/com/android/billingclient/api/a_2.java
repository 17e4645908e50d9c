/* Stand-in for the billing service, not the real client: it answers every purchase unpaid. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import billing.BillingSetupListener;
import billing.ConsumeRequest;
import billing.ProductDetailsListener;
import billing.PurchaseQueryParams;
import billing.PurchaseUpdateListener;
import billing.PurchasesResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The billing client. */
public final class a_2 {

    private static final List<Purchase> HELD = new ArrayList<>();

    private final PurchaseUpdateListener purchaseUpdateListener;

    private a_2(final PurchaseUpdateListener purchaseUpdateListener) {
        this.purchaseUpdateListener = purchaseUpdateListener;
    }

    /** The purchases the stand-in holds: empty unless a test puts one there. */
    public static List<Purchase> held() {
        return HELD;
    }

    /** Builder for the client. */
    public static Builder c(final Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchaseUpdateListener listener;

        /** Enables pending purchases. */
        public Builder b() {
            return this;
        }

        public Builder c(final PurchaseUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            return new a_2(listener);
        }
    }

    /** Connects. */
    public void f(final BillingSetupListener listener) {
        listener.onSetupFinished(new d_2(0));
    }

    /** Queries the held purchases. */
    public void e(final PurchaseQueryParams params, final PurchasesResultListener listener) {
        listener.onPurchasesResult(new d_2(0), new ArrayList<>(HELD));
    }

    /** Answers the details of each product asked. */
    public void d(final f_2 params, final ProductDetailsListener listener) {
        final List<e_2> details = new ArrayList<>();
        for (final f_2.b_2 product : params.products) {
            details.add(new e_2(product.productId, product.productType));
        }
        listener.onProductDetailsResult(new d_2(0), details);
    }

    /** Starts a purchase, which stays unpaid: code 1 (cancelled), no purchase. */
    public d_2 b(final Activity activity, final c_2 params) {
        final d_2 result = new d_2(1);
        purchaseUpdateListener.onPurchasesUpdated(result, null);
        return result;
    }

    /** Acknowledges the held purchase with the request's token. */
    public void a(final ConsumeRequest request, final Consumer<d_2> listener) {
        for (final Purchase purchase : HELD) {
            if (purchase.d().equals(request.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        listener.accept(new d_2(0));
    }
}
