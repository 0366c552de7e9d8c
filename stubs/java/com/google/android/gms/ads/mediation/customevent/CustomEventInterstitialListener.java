// Stand-in for Google Mobile Ads' CustomEventInterstitialListener: a custom interstitial's events.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdError error);

    void onAdOpened();

    void onAdClosed();
}
