// Stand-in for Google Play Billing's PurchasesResponseListener.
package g;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h_2 {
    void onQueryPurchasesResponse(com.android.billingclient.api.e_2 result, List<Purchase> purchases);
}
