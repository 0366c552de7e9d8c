// Stand-in for Google Mobile Ads' AdView: a banner view that loads, shows a plain placeholder of its
// size, then reports its impression and paid event.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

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
            showContent();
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

    /** The loaded banner: one solid strip of the ad size, in pixels as the density gives them, with the word "Ad". */
    private void showContent() {
        if (getChildCount() > 0 || adSize == null) return;
        float density = getResources().getDisplayMetrics().density;
        TextView content = new TextView(getContext());
        content.setText("Ad");
        content.setGravity(Gravity.CENTER);
        content.setTextColor(Color.BLACK);
        content.setBackgroundColor(Color.rgb(255, 202, 40));
        addView(content, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
    }

    public void destroy() {
        destroyed = true;
    }
}
