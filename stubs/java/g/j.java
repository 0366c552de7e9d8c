// Stand-in for Google Play Billing's ProductDetailsResponseListener.
package g;

import java.util.List;

public interface j {
    void onProductDetailsResponse(com.android.billingclient.api.e_2 result,
            List<com.android.billingclient.api.f_2> productDetails);
}
