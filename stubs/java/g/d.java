// Stand-in for Google Play Billing's BillingClientStateListener.
package g;

public interface d {
    void a(com.android.billingclient.api.e_2 result);

    void onBillingServiceDisconnected();
}
