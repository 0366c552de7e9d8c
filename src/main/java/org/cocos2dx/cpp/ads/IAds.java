/*
 * The ad operations AdsJniHelper calls: set-up with the engine activity and its layout, then
 * loading, showing, removing and querying banner, interstitial and rewarded ads.
 */
package org.cocos2dx.cpp.ads;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ResizeLayout;

/**
 * The ad implementation behind AdsJniHelper.
 */
public interface IAds {
    void initWithActivity(Cocos2dxActivity activity, ResizeLayout frameLayout);
    void loadBannerAds();
    void loadInterstitialAds();
    void loadRewardAds();
    void removeBannerAds();
    void showBannerAds(boolean show);
    void showInterstitialAds();
    void showRewardAds(boolean has_msg);
    int getBannerHeightPixels();
    boolean isBannerAdsLoaded();
    boolean isInterstitialAdsLoaded();
    boolean isRewardAdsLoaded();
}
