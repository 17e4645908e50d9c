/* Stand-in for the billing service, not the real client: it answers every purchase unpaid. */
package billing;

import com.android.billingclient.api.d_2;

public interface BillingSetupListener {
    void onSetupFinished(d_2 billingResult);

    void onDisconnected();
}
