// Stand-in for Google Mobile Ads' MediationRewardedAdCallback: a shown rewarded ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onVideoStart();

    void reportAdImpression();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem reward);

    void onAdClosed();

    void onAdFailedToShow(AdError error);
}
