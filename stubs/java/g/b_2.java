// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener.
package g;

public interface b_2 {
    void a(com.android.billingclient.api.e_2 result);
}
