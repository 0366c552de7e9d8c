/*
 * Declares what an ad manager exposes: setup or initialization with app and unit ids, loading and
 * showing ads, banner control, forwarding of the host activity's lifecycle, readiness and state
 * queries, and revenue and version reporting. The interface itself fixes no order of calls; each
 * implementation decides it.
 */
package com.calrodex.gamesdk.AdSdk;

import android.app.Activity;

public interface IAdManager {
    void setDebugMode(boolean enabled);

    void setMuted(boolean muted);
    
    void initialize(String appId, String bannerAdId, String interstitialAdId, String rewardedAdId);
    
    void showAd();
    
    void hideBanner();
    
    boolean isAdLoaded();
    
    void loadAd();
    
    void destroy();
    
    boolean isRewardedReady();

    boolean isEnabled();
    
    boolean isEnabledForUser();

    void setup(Activity activity, String appId, String bannerId,
               String interstitialId, String rewardedId, String nativeId, boolean testmode,
               String[] testdevices);
    void start();
    void pause();
    void resume();
    void onDestroyed();

    boolean isReady();

    boolean isLoaded();

    boolean isBannerShowing();

    boolean isShowing();

    float getRevenue();

    void refresh();
    
    void removeBanner();
    
    String getVersion();
    
    void reset();
}
