/*
 * Drives the banner, interstitial and rewarded custom ad events through one started activity and
 * checks the callbacks each one reports. Every callback on the shared Host adds a text line to
 * heard. heardAfterIdle drains the main looper, then copies and clears that list, so each
 * assertion sees only what the latest call caused. The steps must run in order: each format is
 * requested before it is shown, and the rewarded event is initialized before it is loaded. The
 * last step initializes it again with the application context to reach the failure path.
 */
package org.cocos2dx.cpp.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The mediation host's part: it hands the custom events their requests and records what they report. */
@RunWith(RobolectricTestRunner.class)
public class XYCECustomEventTest {
    /**
     * Ad unit id passed to every request; the banner check expects it back from the loaded AdView.
     */
    private static final String UNIT = "ca-app-pub-1111111111111111/2222222222";
    /**
     * Filled by Host callbacks and emptied by heardAfterIdle, so it holds only what is not yet
     * asserted.
     */
    private final List<String> heard = new ArrayList<>();
    private final Host host = new Host();

    /**
     * One object serves as every listener and callback the custom events take, so all their
     * reports land in one ordered list.
     */
    private class Host implements CustomEventBannerListener, CustomEventInterstitialListener, InitializationCompleteCallback,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>, MediationRewardedAdCallback {
        /**
         * The banner overload casts the loaded view to AdView to read its unit id, so the check
         * depends on an AdView being passed.
         */
        @Override public void onAdLoaded(View view) { heard.add("banner " + ((AdView) view).getAdUnitId()); }
        @Override public void onAdLoaded() { heard.add("loaded"); }
        @Override public void onAdFailedToLoad(AdError error) { heard.add("failed " + error.getCode()); }
        @Override public void onAdOpened() { heard.add("opened"); }
        /**
         * Clicks are not recorded, so no expected list can contain them.
         */
        @Override public void onAdClicked() { }
        @Override public void onAdClosed() { heard.add("closed"); }
        @Override public void onInitializationFailed(String error) { heard.add("init failed: " + error); }
        @Override public void onInitializationSucceeded() { heard.add("init succeeded"); }
        /**
         * Returning this makes Host also the callback that the loaded rewarded ad reports its show
         * events to.
         */
        @Override public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) { heard.add("success"); return this; }
        @Override public void onFailure(AdError error) { heard.add("failure " + error.getCode()); }
        @Override public void onVideoStart() { heard.add("video start"); }
        @Override public void reportAdImpression() { heard.add("impression"); }
        @Override public void onVideoComplete() { heard.add("video complete"); }
        @Override public void onUserEarnedReward(RewardItem reward) { heard.add("reward " + reward.getAmount() + " " + reward.getType()); }
        @Override public void onAdFailedToShow(AdError error) { heard.add("show failed " + error.getCode()); }
    }

    /**
     * Builds the server-parameter bundle for the rewarded event's configurations, with the ad unit
     * under the key "parameter".
     */
    private static Bundle parameter(String adUnitId) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", adUnitId);
        return bundle;
    }

    private List<String> heardAfterIdle() {
        // Runs every posted main-looper task first, since the events may answer through it. The
        // copy is taken before clearing, so the returned list is not emptied with heard.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> result = new ArrayList<>(heard);
        heard.clear();
        return result;
    }

    @Test
    public void customEventsLoadAndShowForTheMediationHost() {
        // A set-up AppActivity supplies the Activity context the custom events are handed.
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        new XYCEBanner().requestBannerAd(activity, host, UNIT, new AdSize(320, 50), null, null);
        assertEquals(List.of("banner " + UNIT), heardAfterIdle());

        XYCEInterstitial interstitial = new XYCEInterstitial();
        interstitial.requestInterstitialAd(activity, host, UNIT, null, null);
        assertEquals(List.of("loaded"), heardAfterIdle());
        // Opening and closing are both reported within one idle, so they are expected as one
        // batch.
        interstitial.showInterstitial();
        assertEquals(List.of("opened", "closed"), heardAfterIdle());

        XYCERewardVideo rewarded = new XYCERewardVideo();
        // Initialization takes a list of configurations; one REWARDED entry carrying the unit is
        // given here.
        rewarded.initialize(activity, host, List.of(new MediationConfiguration(AdFormat.REWARDED, parameter(UNIT))));
        assertEquals(List.of("init succeeded"), heardAfterIdle());
        rewarded.loadRewardedAd(new MediationRewardedAdConfiguration(activity, parameter(UNIT)), host);
        assertEquals(List.of("success"), heardAfterIdle());
        // A full show reports six events in this order, with a reward of amount 1 and type coins
        // before the close.
        rewarded.showAd(activity);
        assertEquals(List.of("opened", "video start", "impression", "video complete", "reward 1 coins", "closed"),
                heardAfterIdle());

        // The application is a Context but not an Activity, so the same event fails initialization
        // with the message asserted below.
        rewarded.initialize(activity.getApplication(), host, List.of());
        assertEquals(List.of("init failed: Sample SDK requires an Activity context to initialize"), heardAfterIdle());
    }
}
