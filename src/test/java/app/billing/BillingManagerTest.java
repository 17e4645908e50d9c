package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<List<String>> heard = new ArrayList<>();

    @After
    public void emptyTheStandIn() {
        a_2.held().clear();
    }

    @Test
    public void setListenerRestoresAndAcknowledgesAHeldPurchase() {
        Purchase purchase = new Purchase("ultimate.deal", "token-1");
        a_2.held().add(purchase);

        new BillingManager(activity).setListener(heard::add);

        assertEquals(List.of(List.of("ultimate.deal")), heard);
        assertTrue(BillingManager.isUltimateUnlocked(activity));
        assertTrue(purchase.f());
    }

    @Test
    public void purchaseOnTheEmptyStandInUnlocksNothing() {
        BillingManager billingManager = new BillingManager(activity);
        billingManager.setListener(heard::add);

        billingManager.purchaseProduct("ultimate.deal", "inapp");

        assertTrue(heard.isEmpty());
        assertFalse(BillingManager.isUltimateUnlocked(activity));
    }
}
