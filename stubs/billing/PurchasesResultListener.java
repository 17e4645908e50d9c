/* Stand-in for the billing service, not the real client: it answers every purchase unpaid. */
package billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

public interface PurchasesResultListener {
    void onPurchasesResult(d_2 billingResult, List<Purchase> purchases);
}
