// Stand-in's shared part of Google Mobile Ads' InterstitialAd and RewardedAd: a loaded ad that plays once.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown = false;

    protected FullScreenAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * Reports, on the main looper: showed, impression, paid event, then after "ads.show.millis"
     * the reward (if a listener is given, with its item) and the dismissal. A second show fails.
     */
    protected void play(OnUserEarnedRewardListener rewardListener, RewardItem reward) {
        if (shown) {
            AdError error = new AdError(1, "The ad has already been shown.", AdService.DOMAIN);
            AdService.post(() -> {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(error);
            });
            return;
        }
        shown = true;
        AdService.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        AdService.post(() -> {
            if (callback != null) callback.onAdImpression();
        });
        AdValue value = AdService.paidValue();
        AdService.post(() -> {
            if (paidListener != null) paidListener.onPaidEvent(value);
        });
        long showMillis = AdService.showMillis();
        if (rewardListener != null) {
            AdService.postDelayed(() -> rewardListener.onUserEarnedReward(reward), showMillis);
        }
        AdService.postDelayed(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        }, showMillis);
    }
}
