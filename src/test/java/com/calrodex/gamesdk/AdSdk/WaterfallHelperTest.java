/*
 * Exercises WaterfallHelper, the singleton that loads full-screen ads down a list of
 * "priority|type|adId" entries, queues those that load and shows the best. Each test resets the
 * singleton's private state by reflection and drives load timing by advancing Robolectric's main
 * looper. System properties steer the ads: ads.nofill and ads.error list unit ids that fail, and
 * ads.load.millis delays every answer. Results are read from the engine callbacks in
 * NativeShadows.calls, from analytics events logged under the FirebaseAnalytics tag, and from
 * calls that reach Adjust.
 */
package com.calrodex.gamesdk.AdSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.AdjustAdRevenue;
import com.calrodex.gamesdk.AttrSdk.AttrSdkTest;
import com.calrodex.gamesdk.R;
import com.google.android.gms.ads.nativead.NativeAd;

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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WaterfallHelperTest {
    /**
     * Unit ids in the tests are this prefix plus one digit; for example, the interstitial of entry
     * 0 uses the one ending in 3.
     */
    private static final String UNIT = "ca-app-pub-0000000000000000/100000000";
    private WaterfallHelper helper;
    private Activity activity;

    private Object field(String name) throws Exception {
        Field f = WaterfallHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(helper);
    }

    /**
     * Writes the two private indices directly: the field whose name starts with "full" gets max,
     * and the other gets current.
     */
    private void setIndices(int max, int current) throws Exception {
        for (String name : new String[]{"fullAdMaxIndex", "currentFullAdIndex"}) {
            Field f = WaterfallHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(helper, name.startsWith("full") ? max : current);
        }
    }

    /** The list as the helper parses it from "priority|type|adId,...". */
    private void useAdIds(String adIds) throws Exception {
        ((List<?>) field("adIdList")).clear();
        // processWaterFallAdIds is private. The list is cleared first so that only the entries of
        // adIds remain.
        Method process = WaterfallHelper.class.getDeclaredMethod("processWaterFallAdIds", String.class);
        process.setAccessible(true);
        process.invoke(helper, adIds);
    }

    /** The helper is a singleton: every test sets it afresh. */
    @Before
    public void start() throws Exception {
        // Setting up the activity already runs its onCreate, which inits the helper. The state is
        // then cleared and init called again, so each test starts alike.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        helper = WaterfallHelper.getInstance();
        ((List<?>) field("adIdList")).clear();
        ((Collection<?>) field("fullAdQueue")).clear();
        setIndices(0, 0);
        helper.setInLoadRound(false);
        helper.setAdLoadedInRound(false);
        helper.setLastAdLoaded(false);
        helper.setWaitTime(0);
        helper.setHighestLevel(0);
        helper.init(activity);
        // Drops engine callbacks made during set-up, so each test sees only its own.
        NativeShadows.calls.clear();
    }

    @After
    public void restore() throws Exception {
        // Without this, a failure list or delay set by one test would carry into the next.
        // restoreAdjust does nothing unless recordAdjust ran.
        for (String p : new String[]{"ads.nofill", "ads.error", "ads.load.millis"}) System.clearProperty(p);
        AttrSdkTest.restoreAdjust();
    }

    private static void idle(double seconds) {
        // Advances the main looper's clock and runs the tasks due by then; for example, 2.5 s
        // becomes 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    private static List<String> events(String name) {
        // Each analytics event shows as a log line "name {params}". Matching the name plus a space
        // keeps out other events whose names start the same way.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(name + " ")).collect(Collectors.toList());
    }

    @Test
    public void showsTheBestQueuedInterstitialOrNativeAd() throws Exception {
        // Adjust calls are recorded so the interstitial's ad revenue can be checked.
        AttrSdkTest.recordAdjust();
        assertFalse(helper.hasFullAd());
        helper.showFullAd();                                 // nothing queued: -1, and a round starts
        idle(0);
        assertTrue(helper.hasFullAd());
        helper.showFullAd();                                 // the interstitial of entry 0 (unit ...3)
        idle(0);
        // Only the interstitial that is shown reports an impression. The first close passes -1
        // because nothing was shown; the second passes 0.
        assertEquals(List.of("GameEngineAdapter.onFullAdClosedNative(-1)",
                "GameEngineAdapter.onFullAdImpressionNative(AdMob Network)",
                "GameEngineAdapter.onPaidEventNative(0.0015, USD, interstitial, AdMob Network)",
                "GameEngineAdapter.onFullAdClosedNative(0)"), NativeShadows.calls);
        assertEquals(List.of("Ad_Impression_Revenue {ad_format=interstitial, ad_network=AdMob Network, adunit="
                + UNIT + "3, currency=USD, placement=interstitial, precisionType=0, value=0.0015}"),
                events("Ad_Impression_Revenue"));
        AdjustAdRevenue revenue = (AdjustAdRevenue) AttrSdkTest.adjustCalls.get(0);
        assertEquals(List.of(UNIT + "3", 0.0015), List.of(revenue.adRevenueUnit, revenue.revenue));

        System.setProperty("ads.nofill", UNIT + "3");     // entry 0 fails, entry 1 (native, unit ...2) fills
        ((Collection<?>) field("fullAdQueue")).clear();
        NativeShadows.calls.clear();
        helper.showFullAd();
        idle(0);
        helper.showFullAd();
        idle(0);
        View screen = activity.getWindow().getDecorView();
        TextView time = screen.findViewById(R.id.text_time);
        View close = screen.findViewById(R.id.btn_close);
        assertEquals("Ad 1000000002", ((TextView) screen.findViewById(R.id.primary)).getText().toString());
        List<String> countdown = new ArrayList<>();
        // The countdown is read once a second before each step. It runs from 5s down to 1s with
        // the close button still hidden, and the button shows only after the fifth second.
        for (int s = 0; s < 5; s++, idle(1)) {
            countdown.add(time.getText() + (close.getVisibility() == View.VISIBLE ? " close" : ""));
        }
        assertEquals(List.of("5s", "4s", "3s", "2s", "1s"), countdown);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        idle(0);
        assertNull(screen.findViewById(R.id.template_view));
        // The native ad reports no impression callback, only its paid event with format native and
        // the close with 0.
        assertEquals(List.of("GameEngineAdapter.onFullAdClosedNative(-1)",
                "GameEngineAdapter.onPaidEventNative(0.0015, USD, native, AdMob Network)",
                "GameEngineAdapter.onFullAdClosedNative(0)"), NativeShadows.calls);
    }

    @Test
    public void closesWithMinusOneWhenNothingCanBeShown() throws Exception {
        Cocos2dxHelper.setBoolForKey("RemoveAdsState", true);
        helper.showFullAd();
        // With ads removed, a round starts no load at all, even after 10 s.
        helper.startLoadFullAdRound();
        idle(10);
        assertEquals(List.of(), events("ad_load_start"));
        Cocos2dxHelper.setBoolForKey("RemoveAdsState", false);
        // "bad" has one part, so the list ends up empty and the show has nothing to load.
        useAdIds("bad");
        helper.showFullAd();
        // Both shows, the one with ads removed and the one with an empty list, close at once with
        // -1.
        assertEquals(List.of("GameEngineAdapter.onFullAdClosedNative(-1)",
                "GameEngineAdapter.onFullAdClosedNative(-1)"), NativeShadows.calls);
    }

    @Test
    public void parsesAdIdsFromTheLastEntryAndSkipsBadOnes() throws Exception {
        setIndices(0, 5);
        // Entries without three parts (7|2, 1|2|d|e) or with a non-numeric priority (x|1|b) are
        // skipped. The rest are indexed from the end of the string, so 10|1|f becomes entry 0.
        useAdIds("40|1|a,7|2,x|1|b,30|2|c,1|2|d|e,10|1|f");
        List<String> parsed = new ArrayList<>();
        for (Object o : (List<?>) field("adIdList")) {
            AdIdObject id = (AdIdObject) o;
            parsed.add(id.getIndex() + " " + id.getAdType() + " " + id.getPriority() + " " + id.getAdId());
        }
        assertEquals(List.of("0 1 10 f", "1 2 30 c", "2 1 40 a"), parsed);
        // The highest index is saved under full_ad_max_index.
        assertEquals(2, Cocos2dxHelper.getIntegerForKey("full_ad_max_index", -1));
        assertEquals(0, Cocos2dxHelper.getIntegerForKey("current_full_ad_index", -1));   // 5 was past the end
    }

    @Test
    public void queueGivesTheHighestPriorityFirst() {
        // Only the priority matters to the queue, so no ad object is needed.
        helper.addFullAdWrapper(new FullAdWrapper((NativeAd) null, 0, 10, 2));
        helper.addFullAdWrapper(new FullAdWrapper((NativeAd) null, 1, 30, 2));
        helper.addFullAdWrapper(new FullAdWrapper((NativeAd) null, 2, 20, 2));
        assertEquals(List.of(1, 2, 0), List.of(helper.getNextFullAdWrapper().getIndex(),
                helper.getNextFullAdWrapper().getIndex(), helper.getNextFullAdWrapper().getIndex()));
    }

    @Test
    public void savesTheNextRoundsStartThreeEntriesBeforeTheSuccessClamped() throws Exception {
        // Indexed from the end, entries 0 to 5 are units 3, 7, 6, 5, 4 and 1.
        useAdIds("6|1|" + UNIT + "1,5|1|" + UNIT + "4,4|1|" + UNIT + "5,3|1|" + UNIT + "6,2|1|" + UNIT + "7,1|1|" + UNIT + "3");
        System.setProperty("ads.nofill", UNIT + "3," + UNIT + "7," + UNIT + "6," + UNIT + "5");
        helper.startLoadFullAdRound();
        idle(0);                                             // entries 0-3 fail, entry 4 fills
        // Entry 4 loaded, so the next round is set to start three entries earlier, at 1.
        assertEquals(1, Cocos2dxHelper.getIntegerForKey("current_full_ad_index", -1));
        // Indices below 0 are saved as 0, and those above the max index 5 are saved as 5.
        helper.setCurrentFullAdIndex(-2);
        assertEquals(0, Cocos2dxHelper.getIntegerForKey("current_full_ad_index", -1));
        helper.setCurrentFullAdIndex(9);
        assertEquals(5, Cocos2dxHelper.getIntegerForKey("current_full_ad_index", -1));
        System.setProperty("ads.error", UNIT + "1");
        helper.startLoadFullAdRound();                       // starts at the last entry, which fails: back to 0
        idle(0);
        // Four failures come from the first round and one from entry 5 in the second.
        assertEquals(5, events("ad_load_fail").size());
        assertEquals(0, Cocos2dxHelper.getIntegerForKey("current_full_ad_index", -1));
    }

    @Test
    public void aSecondStartKeepsOneWaterfall() {
        helper.init(activity);                               // the activity starts again in the same process
        System.setProperty("ads.load.millis", "1000");
        System.setProperty("ads.nofill", UNIT + "1," + UNIT + "2," + UNIT + "3," + UNIT + "4");
        helper.startLoadFullAdRound();
        idle(12);                                            // rounds of four failing entries, one a second
        List<String> loads = events("ad_load_start");
        // Each round requests the four entries in the same order, so starts 8 to 11 match starts 0
        // to 3.
        assertEquals(loads.subList(0, 4), loads.subList(8, 12));
    }

    @Test
    public void lateAnswerOfASupersededRequest() {
        // Each answer takes 5 s, while the next entry is requested after 4 s, so answers arrive
        // after the waterfall has moved on.
        System.setProperty("ads.load.millis", "5000");
        System.setProperty("ads.nofill", UNIT + "3");     // entry 0 answers no fill after 5 s
        helper.startLoadFullAdRound();
        idle(3.9);
        assertEquals(1, events("ad_load_start").size());
        idle(0.2);                                           // 4 s: entry 1 is requested
        assertEquals(2, events("ad_load_start").size());
        idle(1.5);                                           // entry 0's late failure moves nothing on
        assertEquals(2, events("ad_load_start").size());
        idle(2.5);                                           // 8 s: entry 2; 9 s: entry 1's late fill is queued
        idle(1.5);
        assertEquals(3, events("ad_load_start").size());
        // A superseded request's fill is still queued and ends the round, while its failure is
        // ignored.
        assertTrue(helper.hasFullAd());
        assertFalse(helper.isInLoadRound());
    }

    @Test
    public void roundWhoseLastEntryFailsWaitsBeforeTheNext() throws Exception {
        System.setProperty("ads.load.millis", "1000");
        for (String adIds : new String[]{"2|2|" + UNIT + "2,1|1|" + UNIT + "3", "2|1|" + UNIT + "1,1|2|" + UNIT + "2"}) {
            useAdIds(adIds);                                  // the last entry native, then interstitial
            // substring(4) drops the four-character "priority|type|" prefix, leaving the unit id
            // of the string's first entry, which is indexed last.
            String last = adIds.split(",")[0].substring(4);
            // The other entry always answers no fill, while the last entry answers with an error.
            System.setProperty("ads.nofill", adIds.split(",")[1].substring(4));
            System.setProperty("ads.error", last);
            List<Long> waits = new ArrayList<>();
            helper.startLoadFullAdRound();
            // Each pass waits out the helper's current wait plus 2.5 s for the round's two 1 s
            // answers, then records the wait set for the next round.
            for (long wait = 0; waits.size() < 4; wait = helper.getWaitTime()) {
                idle(wait / 1000.0 + 2.5);                    // a round: two answers, 1 s each
                waits.add(helper.getWaitTime());
            }
            // After each round whose last entry errs, the wait grows by 5 s, stopping at 15 s.
            assertEquals(List.of(5000L, 10000L, 15000L, 15000L), waits);
            System.clearProperty("ads.error");                // the last entry answers no fill
            System.setProperty("ads.nofill", System.getProperty("ads.nofill") + "," + last);
            idle(15 + 2.5);
            // A round whose last entry answers no fill sets no wait.
            assertEquals(0, helper.getWaitTime());
            int starts = events("ad_load_start").size();
            idle(2);
            // The next round begins at once: two requests in 2 s.
            assertEquals(starts + 2, events("ad_load_start").size());
            // Ads are switched off for 4 s, and the wait is reset by hand before the second list
            // is tried.
            Cocos2dxHelper.setBoolForKey("RemoveAdsState", true);
            idle(4);
            Cocos2dxHelper.setBoolForKey("RemoveAdsState", false);
            helper.setWaitTime(0);
        }
    }
}
