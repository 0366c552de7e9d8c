// Stand-in for Google Mobile Ads' AdView: a banner view that loads, then reports its impression and paid event.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Listeners are read when each answer arrives; a destroyed view hears nothing more. */
    public void loadAd(AdRequest request) {
        AdService.load(adUnitId, info -> {
            if (destroyed) return;
            responseInfo = info;
            if (adListener != null) adListener.onAdLoaded();
            AdValue value = AdService.paidValue();
            AdService.post(() -> {
                if (!destroyed && adListener != null) adListener.onAdImpression();
            });
            AdService.post(() -> {
                if (!destroyed && paidListener != null) paidListener.onPaidEvent(value);
            });
        }, error -> {
            if (!destroyed && adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
