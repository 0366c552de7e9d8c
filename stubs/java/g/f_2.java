// Stand-in for Google Play Billing's ConsumeResponseListener.
package g;

public interface f_2 {
    void a(com.android.billingclient.api.e_2 result, String purchaseToken);
}
