// Stand-in for Google Mobile Ads' NativeAd: a native ad's assets, made from its unit id.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdService;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private final String headline;
    private final String body;
    private final String advertiser;
    private final String store;
    private final String callToAction;
    private final Double starRating;
    private final Image icon;
    private final MediaContent mediaContent;
    private OnPaidEventListener paidListener;
    private boolean impressionRecorded = false;
    private boolean destroyed = false;

    /**
     * The last digit of the unit id picks the kind: 0, 3, 6, 9 an advertiser's ad; 1, 4, 7 an
     * app in the store, with a star rating and a video; 2, 5, 8 an app with both store and
     * advertiser. The icon's colour comes from the unit id.
     */
    public NativeAd(String adUnitId, ResponseInfo responseInfo, AdListener adListener) {
        this.responseInfo = responseInfo;
        this.adListener = adListener;
        int digit = adUnitId.charAt(adUnitId.length() - 1) - '0';
        String unit = adUnitId.substring(adUnitId.indexOf('/') + 1);
        headline = "Ad " + unit;
        body = "Served for ad unit " + adUnitId;
        advertiser = digit % 3 == 1 ? null : "Advertiser " + unit.substring(unit.length() - 4);
        store = digit % 3 == 0 ? null : "Google Play";
        callToAction = store != null ? "Install" : "Open";
        starRating = digit % 3 == 1 ? 3.0 + (digit % 5) * 0.5 : null;
        icon = new Image(new ColorDrawable(0xFF000000 | (adUnitId.hashCode() & 0xFFFFFF)));
        mediaContent = new MediaContent(digit % 3 == 1);
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getStore() {
        return store;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    /** Once shown in a NativeAdView: the impression, then the paid event, on the main looper. */
    void recordImpression() {
        if (impressionRecorded || destroyed) return;
        impressionRecorded = true;
        AdValue value = AdService.paidValue();
        AdService.post(() -> {
            if (!destroyed && adListener != null) adListener.onAdImpression();
        });
        AdService.post(() -> {
            if (!destroyed && paidListener != null) paidListener.onPaidEvent(value);
        });
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
