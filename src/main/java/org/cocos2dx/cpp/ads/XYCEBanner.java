/*
 * Acts as an AdMob custom-event banner: it loads an AdView for the ad unit id given as the server
 * parameter and passes its load, click, open and close events to the mediation listener. The view
 * is kept in a field so that onDestroy can release it.
 */
package org.cocos2dx.cpp.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class XYCEBanner implements CustomEventBanner {
    private final String TAG = "AdmobAdsDelegate.XYCEBanner2000";
	private AdView bannerView;

	@Override
	public void onDestroy() {
        // bannerView is null until requestBannerAd has run.
        if (bannerView != null) {
            bannerView.destroy();
        }
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void requestBannerAd(
			Context context,
			final CustomEventBannerListener listener,
			String serverParameter,
			AdSize adSize,
			MediationAdRequest mediationAdRequest,
			Bundle customEventExtras) {

        // create banner view
		bannerView = new AdView(context);
		bannerView.setAdUnitId(serverParameter);
		// Copies the width and height that mediation requested into a new AdSize.
		bannerView.setAdSize(new AdSize(adSize.getWidth(), adSize.getHeight()));

        // load banner
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerView.loadAd(adRequest);

        // set lisener for adsdk
		AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                listener.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                listener.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // Hands the AdView itself to mediation, which is how the loaded banner reaches the
                // caller.
                listener.onAdLoaded(bannerView);
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }
        };

        // listener banner
		bannerView.setAdListener(adListener);
	}
}
