/*
 * Handles in-app purchases through the Play Billing client and keeps unlocked products as boolean
 * flags in a private preferences file named "purchases". setListener stores the callback and
 * starts the connection; once setup succeeds, owned "inapp" purchases are queried. Results of that
 * query and of purchase flows both pass through processPurchases. It records each purchased
 * product not yet stored, acknowledges unacknowledged purchases, and reports the newly unlocked
 * product ids to the listener. purchaseProduct first fetches product details asynchronously, then
 * launches the billing flow for each result.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager which takes care of in-app billing functionalities.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Built once in the constructor with this object as its purchases listener, so flow results
     * arrive in onPurchasesUpdated.
     */
    private final BillingClient billingClient;
    /**
     * Null until setListener is called; both result paths call it without a null check.
     */
    private UnlockListener listener;
    private final Activity activity;
    private final Context context;

    public BillingManager(final Activity activity) {
        this.activity = activity;
        // Both fields refer to the same activity; the context is used only for preferences.
        this.context = this.activity;
        this.billingClient = BillingClient.newBuilder(this.activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    //region Purchases

    private static SharedPreferences getPurchasePrefs(final Context context) {
        // All purchase flags live in one private file whose keys are product ids.
        return context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    public static boolean isUltimateUnlocked(final Context context) {
        final var prefs = getPurchasePrefs(context);
        // Reads the flag that processPurchases stores under the product id "ultimate.deal", and is
        // false when nothing was stored.
        return prefs.getBoolean("ultimate.deal", false);
    }

    /**
     * Passed as the acknowledgement callback; it discards the result, so a failed acknowledgement
     * is not retried here.
     */
    private static void ignoreAcknowledgeResult(final BillingResult billingResult) {
        /* Nothing to do here yet. */
    }

    /**
     * Returns only the product ids that this call switched from false to true, so products already
     * stored are not reported again.
     */
    private List<String> processPurchases(final List<Purchase> purchases) {
        final List<String> unlockedProducts = new ArrayList<>();

        for (final Purchase purchase : purchases) {
            /* Only purchased purchases unlock products. */
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                // Pending and other non-purchased states are skipped and unlock nothing.
                continue;
            }

            final SharedPreferences prefs = getPurchasePrefs(context);

            /* Enable all products in this purchase. */
            for (final String product : purchase.getProducts()) {
                final boolean productUnlocked = prefs.getBoolean(product, false);

                if (productUnlocked) {
                    continue;
                }

                // Written asynchronously with apply; the id is added to the result whether or not
                // the write has reached disk.
                prefs.edit().putBoolean(product, true).apply();
                unlockedProducts.add(product);
            }

            /* Non-consumable, acknowledging the purchase. */
            if (!purchase.isAcknowledged()) {
                final var acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgeParams, BillingManager::ignoreAcknowledgeResult);
            }
        }

        return unlockedProducts;
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult,
                                   final List<Purchase> purchases) {
        // Canceled or failed flows, and a null list, end here without touching the listener.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||
                purchases == null) {
            return;
        }

        final var unlockedProducts = processPurchases(purchases);

        // The listener is only called with a non-empty list.
        if (unlockedProducts.isEmpty()) {
            return;
        }

        listener.onProductsUnlocked(unlockedProducts);
    }

    /**
     * Restores purchases the account already owns; setListener calls it after each successful
     * setup.
     */
    public void queryInAppPurchases() {
        final var queryParams = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();

        billingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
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

        // The only place the connection is started, so purchases and queries need setListener to
        // have been called first.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }

                queryInAppPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Requests details for exactly one product, then starts the purchase from the asynchronous
     * details callback.
     */
    public void purchaseProduct(final String productId,
                                final String productType) {
        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());

        final var productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(final BillingResult billingResult,
                                                 final List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }

                // A billing flow is launched for each returned details object; an empty list
                // launches nothing.
                for (final ProductDetails productDetails : productDetailsList) {

                    final var detailsArg = BillingFlowParams.ProductDetailsParams
                            .newBuilder()
                            .setProductDetails(productDetails)
                            .build();

                    // Each flow is given a one-element list holding only that product.
                    final var productDetailsArgs = SingletonLists.of(detailsArg);

                    final var billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsArgs)
                            .build();

                    billingClient.launchBillingFlow(activity, billingFlowParams);
                }
            }
        });
    }

    //endregion
}
