// Stand-in for Google Mobile Ads' InterstitialAd: loads for a unit id and plays once when shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdService;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        super(adUnitId, responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        AdService.load(adUnitId,
                info -> callback.onAdLoaded(new InterstitialAd(adUnitId, info)),
                callback::onAdFailedToLoad);
    }

    /**
     * Ignores the activity and shows nothing; the real ad opens full screen over it.
     */
    public void show(Activity activity) {
        play(null, null);
    }
}
