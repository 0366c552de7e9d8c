// Stand-in for Google Mobile Ads' RewardedAd: loads for a unit id, plays once and grants its reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdService;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        super(adUnitId, responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        AdService.load(adUnitId,
                info -> callback.onAdLoaded(new RewardedAd(adUnitId, info)),
                callback::onAdFailedToLoad);
    }

    /** The reward is the system property "ads.reward.amount" (1 by default) of "coins". */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        int amount = Integer.parseInt(System.getProperty("ads.reward.amount", "1").trim());
        play(listener, new RewardItem(amount, "coins"));
    }
}
