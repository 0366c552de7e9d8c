// Stand-in for Google Mobile Ads' MediationRewardedAd: a loaded rewarded ad the host can show.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
