package com.calrodex.gamesdk.AdSdk;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A loaded full-screen ad waiting in WaterfallHelper's queue: an interstitial (type 1) or a native
 * ad (type 2), with the list index and priority of the entry that loaded it.
 */
public class FullAdWrapper implements Comparable<FullAdWrapper> {
    private final InterstitialAd interstitialAd;
    private final NativeAd nativeAd;
    private final int index;
    private final int priority;
    private final int adType;

    public FullAdWrapper(InterstitialAd interstitialAd, int index, int priority, int adType) {
        this.interstitialAd = interstitialAd;
        this.nativeAd = null;
        this.index = index;
        this.priority = priority;
        this.adType = adType;
    }

    public FullAdWrapper(NativeAd nativeAd, int index, int priority, int adType) {
        this.interstitialAd = null;
        this.nativeAd = nativeAd;
        this.index = index;
        this.priority = priority;
        this.adType = adType;
    }

    /**
     * Higher priority first, so the head of a PriorityQueue is the best ad, e.g. priorities 1 and
     * 3 come out as 3, 1.
     */
    @Override
    public int compareTo(FullAdWrapper other) {
        return Integer.compare(other.priority, this.priority);
    }

    public int getAdType() {
        return adType;
    }

    public int getIndex() {
        return index;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
