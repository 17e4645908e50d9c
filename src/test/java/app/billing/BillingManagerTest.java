/*
 * Checks that BillingManager unlocks a product only through a successful purchase update. With no
 * billing service present, a purchase request brings no listener call. A failed update is ignored.
 * Each test builds its own manager on a fresh Activity and collects every list the listener
 * reports into heard. It then idles the main looper so anything posted to it runs before the
 * asserts.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each listener call appends one list of product ids. JUnit makes a new instance for every
     * test, so the list starts empty each time.
     */
    private final List<List<String>> heard = new ArrayList<>();

    private static BillingResult result(final int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /** Plays the billing service: the host has none, so only this test's call hands in a purchase. */
    private static Purchase purchase(final String product, final int purchaseState) throws Exception {
        // Builds a purchase from JSON with an empty signature. The token is derived from the
        // product, so each purchase has its own token.
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseToken\":\"token-" + product
                + "\",\"purchaseState\":" + purchaseState + ",\"acknowledged\":false}", "");
    }

    @Test
    public void purchaseWithoutABillingServiceUnlocksNothing() {
        BillingManager billingManager = new BillingManager(activity);
        billingManager.setListener(heard::add);

        // Robolectric offers no billing service, so this request cannot complete and must neither
        // call the listener nor unlock anything.
        billingManager.purchaseProduct("ultimate.deal", "inapp");
        ShadowLooper.idleMainLooper();

        assertTrue(heard.isEmpty());
        assertFalse(BillingManager.isUltimateUnlocked(activity));
    }

    @Test
    public void onlyAnUpdateThatSucceededUnlocksPurchasedProductsAndEachOnce() throws Exception {
        BillingManager billingManager = new BillingManager(activity);
        billingManager.setListener(heard::add);
        List<Purchase> purchases = List.of(purchase("ultimate.deal", 0), purchase("pending.deal", 4));

        // A cancelled result carries the same purchases, yet it must produce no listener call.
        billingManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), purchases);
        assertTrue(heard.isEmpty());

        // The same successful update is sent twice, which checks that a product is reported and
        // unlocked only once.
        billingManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchases);
        billingManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchases);
        ShadowLooper.idleMainLooper();

        // One call holds only ultimate.deal: pending.deal, with state 4, is left out, and the
        // repeated update adds nothing.
        assertEquals(List.of(List.of("ultimate.deal")), heard);
        assertTrue(BillingManager.isUltimateUnlocked(activity));
    }
}
