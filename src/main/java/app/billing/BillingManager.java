package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;

import billing.BillingSetupListener;
import billing.ConsumeRequest;
import billing.ProductDetailsListener;
import billing.PurchaseQueryParams;
import billing.PurchaseUpdateListener;
import billing.PurchasesResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager which takes care of in-app billing functionalities.
 */
public class BillingManager implements PurchaseUpdateListener {

    private final a_2 billingClient;
    private UnlockListener listener;
    private final Activity activity;
    private final Context context;

    public BillingManager(final Activity activity) {
        this.activity = activity;
        this.context = this.activity;
        this.billingClient = a_2.c(this.activity)
                .b()
                .c(this)
                .a();
    }

    //region Purchases

    private static SharedPreferences getPurchasePrefs(final Context context) {
        return context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    public static boolean isUltimateUnlocked(final Context context) {
        final var prefs = getPurchasePrefs(context);
        return prefs.getBoolean("ultimate.deal", false);
    }

    private static void ignoreConsumeResult(final d_2 billingResult) {
        /* Nothing to do here yet. */
    }

    private List<String> processPurchases(final List<Purchase> purchases) {
        final List<String> unlockedProducts = new ArrayList<>();

        for (final Purchase purchase : purchases) {
            /* Only purchases in state 1 (purchased) unlock products. */
            if (purchase.c() != 1) {
                continue;
            }

            final SharedPreferences prefs = getPurchasePrefs(context);

            /* Enable all products in this purchase. */
            for (final String product : purchase.b()) {
                final boolean productUnlocked = prefs.getBoolean(product, false);

                if (productUnlocked) {
                    continue;
                }

                prefs.edit().putBoolean(product, true).apply();
                unlockedProducts.add(product);
            }

            /* Non-consumable, acknowledging the purchase. */
            if (!purchase.f()) {
                final var consumeParams = ConsumeRequest.newBuilder()
                        .setPurchaseToken(purchase.d())
                        .build();
                billingClient.a(consumeParams, BillingManager::ignoreConsumeResult);
            }
        }

        return unlockedProducts;
    }

    @Override
    public void onPurchasesUpdated(final d_2 billingResult,
                                   final List<Purchase> purchases) {
        /* Response code 0 means success. */
        if (billingResult.a() != 0 ||
                purchases == null) {
            return;
        }

        final var unlockedProducts = processPurchases(purchases);

        if (unlockedProducts.isEmpty()) {
            return;
        }

        listener.onProductsUnlocked(unlockedProducts);
    }

    public void queryInAppPurchases() {
        final var queryParams = PurchaseQueryParams.newBuilder()
                .setProductType("inapp")
                .build();

        billingClient.e(queryParams, new PurchasesResultListener() {
            @Override
            public void onPurchasesResult(final d_2 billingResult, final List<Purchase> purchases) {
                if (billingResult.a() != 0) {
                    return;
                }

                final var unlockedProducts = processPurchases(purchases);

                if (unlockedProducts.isEmpty()) {
                    return;
                }

                listener.onProductsUnlocked(unlockedProducts);
            }
        });
    }

    public void setListener(final UnlockListener listener) {
        this.listener = listener;

        billingClient.f(new BillingSetupListener() {
            @Override
            public void onSetupFinished(final d_2 billingResult) {
                if (billingResult.a() != 0) {
                    return;
                }

                queryInAppPurchases();
            }

            @Override
            public void onDisconnected() {
            }
        });
    }

    public void purchaseProduct(final String productId,
                                final String productType) {
        final List<f_2.b_2> productList = new ArrayList<>();

        productList.add(f_2.b_2.a()
                .b(productId)
                .c(productType)
                .a());

        final var productDetailsParams = f_2.a()
                .b(productList)
                .a();

        billingClient.d(productDetailsParams, new ProductDetailsListener() {
            @Override
            public void onProductDetailsResult(final d_2 billingResult,
                                               final List<e_2> productDetailsList) {
                if (billingResult.a() != 0) {
                    return;
                }

                for (final e_2 productDetails : productDetailsList) {

                    final var detailsArg = c_2.b_2
                            .a()
                            .b(productDetails)
                            .a();

                    final var productDetailsArgs = SingletonLists.of(detailsArg);

                    final var billingFlowParams = c_2.a()
                            .b(productDetailsArgs)
                            .a();

                    billingClient.b(activity, billingFlowParams);
                }
            }
        });
    }

    //endregion
}
