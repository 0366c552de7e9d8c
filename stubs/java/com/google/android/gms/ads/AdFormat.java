// Stand-in for Google Mobile Ads' AdFormat: the formats a mediation configuration can be for.
package com.google.android.gms.ads;

public enum AdFormat {
    BANNER, INTERSTITIAL, REWARDED, NATIVE
}
