/* Stand-in for the billing service, not the real client: it answers every purchase unpaid. */
package billing;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetailsResult(d_2 billingResult, List<e_2> productDetailsList);
}
