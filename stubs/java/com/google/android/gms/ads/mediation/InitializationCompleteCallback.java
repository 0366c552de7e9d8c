// Stand-in for Google Mobile Ads' mediation InitializationCompleteCallback.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationFailed(String error);
}
