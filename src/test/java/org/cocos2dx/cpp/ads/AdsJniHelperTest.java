/*
 * Calls AdsJniHelper as the native side would, on a started AppActivity, and checks the callbacks
 * that NativeShadows records, the views, and the analytics log lines. Main-looper time is advanced
 * through after, which also collects the callbacks. System properties set in a test steer the ad
 * responses: a failing unit, the adapter name, how long a show lasts, and the paid value. These
 * properties are cleared after each test.
 */
package org.cocos2dx.cpp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeShadows;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The native side's calls into AdsJniHelper, with AdmobAds behind it as the start sets it. */
@RunWith(RobolectricTestRunner.class)
public class AdsJniHelperTest {
    /**
     * Set as "ads.nofill" to make this unit fail its loads;
     * loadChainStartsWithRewardedAndRetriesFailures then expects "InterstitialAd 3" for it.
     */
    private static final String INTERSTITIAL = "ca-app-pub-0000000000000000/0000000002";
    private AppActivity activity;
    /**
     * Saved in the set-up because each later call to after clears the list, and initAdsCompletes
     * would then find it empty.
     */
    private List<String> initCalls;

    @Before
    public void startAndInitAds() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Drops the callbacks from activity start-up, so initCalls holds only what initAds caused.
        NativeShadows.calls.clear();
        AdsJniHelper.initAds();
        initCalls = after(0);
    }

    @After
    public void restore() {
        // System properties belong to the whole JVM and outlive a test, so each one a test may set
        // is cleared here.
        List.of("ads.nofill", "ads.adapter", "ads.show.millis", "ads.value.micros").forEach(System::clearProperty);
    }

    /** Runs what falls due in the next seconds, a second at a time, and returns the native callbacks it made. */
    private static List<String> after(int seconds) {
        NativeShadows.calls.clear();
        // after(0) still runs what is already due, such as posted visibility changes or callbacks,
        // without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < seconds; i++) {
            // The clock moves in one-second steps, so after(9) followed by after(1) can tell apart
            // a callback at second 9 from one at second 10.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Copied before clearing, because the shared list is reused by the next recorded call.
        List<String> calls = new ArrayList<>(NativeShadows.calls);
        NativeShadows.calls.clear();
        return calls;
    }

    private static List<String> log(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    /** "format error_code" of each ad_loaded event, in order. */
    private static List<String> loads() {
        // Keeps the ad format and error code of each line: "ad_loaded {ad_format=AdView, ...,
        // error_code=3}" becomes "AdView 3". A line the pattern does not match stays unchanged.
        return log("FirebaseAnalytics", "ad_loaded ").stream()
                .map(m -> m.replaceAll(".*ad_format=(\\w+).*error_code=(\\d+).*", "$1 $2")).collect(Collectors.toList());
    }

    private AdView banner() {
        // The banner is looked for among the children of the first view under the content frame;
        // null means it has been removed.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView) return (AdView) layout.getChildAt(i);
        }
        return null;
    }

    @Test
    public void initAdsCompletes() {
        assertEquals(List.of("AdsJniHelper.onInitAdsCompleted(0, ok)"), initCalls);
    }

    @Test
    public void bannerLoadsShowsHidesAndGoes() {
        AdsJniHelper.loadBannerAds();
        // Nothing arrives in the first 9 s; the banner's shown callback comes in the 10th second.
        assertEquals(List.of(), after(9));
        assertEquals(List.of("AdsJniHelper.onBannerAdsShowed()"), after(1));
        assertTrue(AdsJniHelper.isBannerAdsLoaded());
        // Both the reported height and the laid-out view height are 50.
        assertEquals(50, AdsJniHelper.getBannerHeightPixels());
        assertEquals(50, banner().getHeight());
        AdsJniHelper.showBannerAds(false);
        // The visibility change only takes effect once the main looper runs, so each change is
        // followed by after(0) before it is checked.
        after(0);
        assertEquals(View.GONE, banner().getVisibility());
        AdsJniHelper.showBannerAds(true);
        after(0);
        assertEquals(View.VISIBLE, banner().getVisibility());
        AdsJniHelper.removeBannerAds();
        after(0);
        assertEquals(null, banner());
        assertFalse(AdsJniHelper.isBannerAdsLoaded());
        AdsJniHelper.loadBannerAds();
        // After removal, a new load takes the same 10 s and gives a banner of the same height.
        assertEquals(List.of("AdsJniHelper.onBannerAdsShowed()"), after(10));
        assertEquals(50, banner().getHeight());
    }

    @Test
    public void interstitialShowsAndClosesWithItsCodes() {
        AdsJniHelper.loadInterstitialAds();
        after(10);
        assertTrue(AdsJniHelper.isInterstitialAdsLoaded());
        AdsJniHelper.showInterstitialAds();
        // With no show time set, the ad shows and closes within the same run of due tasks.
        assertEquals(List.of("AdsJniHelper.onInterstitialAdsShowed(AdMob)", "AdsJniHelper.onInterstitialAdsClosed(0, close_full)"),
                after(0));
        AdsJniHelper.showInterstitialAds();
        // The shown ad used up the load, so a second show is closed at once with code 1,
        // "not_ready".
        assertEquals(List.of("AdsJniHelper.onInterstitialAdsClosed(1, not_ready)"), after(0));
        Cocos2dxHelper.setBoolForKey("RemoveAdsState", true);
        AdsJniHelper.showInterstitialAds();
        // With RemoveAdsState set, the show is closed with code 3, "remove_ads".
        assertEquals(List.of("AdsJniHelper.onInterstitialAdsClosed(3, remove_ads)"), after(0));
    }

    @Test
    public void rewardedShowsAndRewards() {
        AdsJniHelper.loadRewardAds();
        after(10);
        assertTrue(AdsJniHelper.isRewardAdsLoaded());
        AdsJniHelper.showRewardAds(true);
        assertEquals(List.of("AdsJniHelper.onRewardAdsShowed(AdMob)", "AdsJniHelper.onRewardAdsClosed(0, AdMob)"), after(0));
        AdsJniHelper.showRewardAds(true);
        // A rewarded ad that is not ready closes with code 1 and the place "fail", unlike the
        // interstitial's "not_ready".
        assertEquals(List.of("AdsJniHelper.onRewardAdsClosed(1, fail)"), after(0));
    }

    @Test
    public void paidImpressionReachesAdjustTaichiAndTheRevenueEvent() {
        // The value is in micros: 15000 / 1,000,000 = 0.015 USD, the value the Adjust and Firebase
        // lines expect.
        System.setProperty("ads.value.micros", "15000");
        AdsJniHelper.loadBannerAds();
        after(10);
        assertEquals(List.of("doAdmobPaidEvent: val:0.015currencyCode:USD"),
                log("AdjustDelegate", "doAdmobPaidEvent"));
        assertEquals(List.of("Ad_Impression_Revenue {ad_format=banner, ad_network=AdMob, adunit=ca-app-pub-0000000000000000/0000000001,"
                + " currency=USD, placement=, precisionType=1, value=0.015}"), log("FirebaseAnalytics", "Ad_Impression_Revenue"));
        // every daily threshold up to 0.015 USD, and both batches
        assertEquals(9, log("FirebaseAnalytics", "AdLTV_").size());
        assertEquals(2, log("FirebaseAnalytics", "Total_Ads_Revenue_").size());
    }

    @Test
    public void loadChainStartsWithRewardedAndRetriesFailures() {
        System.setProperty("ads.nofill", INTERSTITIAL);
        AdsJniHelper.loadBannerAds();
        AdsJniHelper.loadInterstitialAds();
        AdsJniHelper.loadRewardAds();
        after(40);
        // Rewarded loads first, although it was asked for last; the failing interstitial is tried
        // twice within 40 s.
        assertEquals(List.of("RewardedAd 0", "AdView 0", "InterstitialAd 3", "InterstitialAd 3"), loads());
        System.clearProperty("ads.nofill");
        after(30);
        // Once the nofill property is cleared, the next retry within 30 s succeeds with code 0.
        assertEquals(List.of("RewardedAd 0", "AdView 0", "InterstitialAd 3", "InterstitialAd 3", "InterstitialAd 0"), loads());
    }

    @Test
    public void onlyAllowedTypesLoadAndNothingIsReadyWhileShowing() {
        Cocos2dxHelper.setBoolForKey("RemoveAdsState", true);
        AdsJniHelper.loadBannerAds();
        AdsJniHelper.loadInterstitialAds();
        AdsJniHelper.loadRewardAds();
        after(60);
        // With RemoveAdsState set, only the rewarded ad loads, even over 60 s.
        assertEquals(List.of("RewardedAd 0"), loads());
        assertFalse(AdsJniHelper.isBannerAdsLoaded() || AdsJniHelper.isInterstitialAdsLoaded());
        Cocos2dxHelper.setBoolForKey("RemoveAdsState", false);
        AdsJniHelper.loadInterstitialAds();
        after(10);
        // The show now lasts 5 s. It starts at 0 s, and the steps reach 1, 2 and then 6 s, so the
        // close falls inside the last after(4).
        System.setProperty("ads.show.millis", "5000");
        AdsJniHelper.showRewardAds(true);
        assertEquals(List.of("AdsJniHelper.onRewardAdsShowed(AdMob)"), after(1));
        // While an ad is showing, neither of the other two ads reports loaded, although the
        // interstitial was loaded above.
        assertFalse(AdsJniHelper.isInterstitialAdsLoaded() || AdsJniHelper.isRewardAdsLoaded());
        AdsJniHelper.showRewardAds(true);
        AdsJniHelper.showInterstitialAds();
        // The second rewarded show adds no callback while the first is on screen, and the
        // interstitial is refused as not_ready.
        assertEquals(List.of("AdsJniHelper.onInterstitialAdsClosed(1, not_ready)"), after(1));
        assertEquals(List.of("AdsJniHelper.onRewardAdsClosed(0, AdMob)"), after(4));
    }

    @Test
    public void responsesThatNameNoAdapterShowAsUnknow() {
        // An empty adapter name reports its network as "unknow", spelled as the code sends it.
        System.setProperty("ads.adapter", "");
        AdsJniHelper.loadInterstitialAds();
        after(10);
        AdsJniHelper.showInterstitialAds();
        assertEquals("AdsJniHelper.onInterstitialAdsShowed(unknow)", after(0).get(0));
        AdsJniHelper.loadRewardAds();
        after(10);
        AdsJniHelper.showRewardAds(true);
        assertEquals("AdsJniHelper.onRewardAdsShowed(unknow)", after(0).get(0));
    }

    @Test
    public void adapterNamesAndUnityRewardFallback() {
        System.setProperty("ads.adapter", "com.vendor.mediation.Plain");
        AdsJniHelper.loadInterstitialAds();
        after(10);
        AdsJniHelper.showInterstitialAds();
        // An adapter class name that matches no known network also reports "unknow".
        assertEquals("AdsJniHelper.onInterstitialAdsShowed(unknow)", after(0).get(0));

        System.setProperty("ads.adapter", "com.vendor.mediation.UnityAdapter");
        System.setProperty("ads.show.millis", "1000");
        AdsJniHelper.loadRewardAds();
        after(10);
        AdsJniHelper.showRewardAds(true);
        // With a 1 s show and a Unity adapter, the show and the rewarded close with place "Unity"
        // both arrive within the 30 s.
        assertEquals(List.of("AdsJniHelper.onRewardAdsShowed(Unity)", "AdsJniHelper.onRewardAdsClosed(0, Unity)"), after(30));
        // an ad that does not close within 25 s is closed as rewarded
        System.setProperty("ads.show.millis", "40000");
        AdsJniHelper.showRewardAds(true);
        // A 40 s show is still open after 24 s, so only the shown callback has arrived.
        assertEquals(List.of("AdsJniHelper.onRewardAdsShowed(Unity)"), after(24));
        assertEquals(List.of("AdsJniHelper.onRewardAdsClosed(0, Unity)"), after(1));
        assertEquals(List.of(), after(15));                   // the ad's own late dismissal closes nothing again
    }
}
