/*
 * Acts as an AdMob custom-event interstitial. requestInterstitialAd loads an ad for the ad unit id
 * in the server parameter and keeps the listener and context, and showInterstitial later shows the
 * ad that was kept. Load results, and the opening and closing of the shown ad, are passed to the
 * mediation listener. Showing depends on a load that succeeded and on the request context being an
 * Activity.
 */
package org.cocos2dx.cpp.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class XYCEInterstitial implements CustomEventInterstitial {
    private static String TAG = "AdmobAdsDelegate.XYCEInterstitial2000";
    private Context mContext;
    private InterstitialAd mInterstitialAd;
    private CustomEventInterstitialListener mEventInterstitialListener;

    @Override
    public void onDestroy() {
        // Dropping the reference makes a later showInterstitial do nothing.
        if (mInterstitialAd != null) mInterstitialAd = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        // Both are kept in fields because the load and show callbacks run after this method
        // returns, and they use them.
        mEventInterstitialListener = customEventInterstitialListener;
        mContext = context;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, serverParameter, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // The ad is stored before the listener is told, so a show started from onAdLoaded
                // finds it.
                mInterstitialAd = interstitialAd;
                mEventInterstitialListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mEventInterstitialListener.onAdFailedToLoad(loadAdError);
                // Cleared after the failure is reported, so a failed request leaves nothing to
                // show.
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public void showInterstitial() {
        // With no loaded ad, the call returns without telling the listener anything. The stored
        // request context is cast to Activity for show, so it must be one.
        if (mInterstitialAd != null) {
            // 设置插屏广告播放回调
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    mEventInterstitialListener.onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    mEventInterstitialListener.onAdOpened();
                }

                // Neither a failure to show nor an impression is passed to the listener.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });

            // 播放插屏广告
            mInterstitialAd.show((Activity) mContext);
        }
    }
}
