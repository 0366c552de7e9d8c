// Stand-in for Google Play Billing's PurchasesUpdatedListener.
package g;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface k {
    void onPurchasesUpdated(com.android.billingclient.api.e_2 result, List<Purchase> purchases);
}
