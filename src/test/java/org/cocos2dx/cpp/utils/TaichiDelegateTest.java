/*
 * Checks how TaichiDelegate turns ad impression revenue into Firebase events, using the default
 * remote config loaded at activity start. impression clears the log, reports one USD impression,
 * and returns the fired events whose names start with a prefix, each with its value to four
 * decimals. Each call therefore sees only its own events.
 */
package org.cocos2dx.cpp.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.AdValue;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** Thresholds and batches from res/xml/remote_config_defaults.xml, as the start loads them. */
@RunWith(RobolectricTestRunner.class)
public class TaichiDelegateTest {
    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Logs one impression worth the given micros and returns the events it fired, as "name value". */
    private static List<String> impression(long micros, String prefix) {
        ShadowLog.clear();
        // AdValue takes micros, so 2500 is 0.0025 USD.
        TaichiDelegate.getInstance().logAdImpressionRevenue(new AdValue(1, "USD", micros), "AdMob");
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg.split(" \\{currency=USD, value="))
                .filter(e -> e[0].startsWith(prefix))
                .map(e -> String.format(Locale.US, "%s %.4f", e[0], Double.parseDouble(e[1].replace("}", ""))))
                .collect(Collectors.toList());
    }

    @Test
    public void dailyThresholdsFireOnceADay() {
        // The day's sum grows from 0.0025 to 0.0055 and then 0.0056 USD. Each call fires only
        // names that have not yet fired that day, with the values the events carry.
        assertEquals(List.of("AdLTV_OneDay_Top70Percent 0.0020", "AdLTV_OneDay_Low5 0.0010"), impression(2500, "AdLTV"));
        assertEquals(List.of("AdLTV_OneDay_Top60Percent 0.0040", "AdLTV_OneDay_Low4 0.0030", "AdLTV_OneDay_Low3 0.0050"),
                impression(3000, "AdLTV"));
        assertEquals(List.of(), impression(100, "AdLTV"));
        // the sums kept are yesterday's: they start over
        int today = Cocos2dxHelper.getIntegerForKey("TaichiLastYDay", 0);
        Cocos2dxHelper.setIntegerForKey("TaichiLastYDay", today % 365 + 1);
        Cocos2dxHelper.setIntegerForKey("TaichiLastYDay2", today % 365 + 1);
        assertEquals(List.of("AdLTV_OneDay_Top70Percent 0.0020", "AdLTV_OneDay_Low5 0.0010"), impression(2500, "AdLTV"));
    }

    @Test
    public void revenueIsSentInBatches() {
        // Two sums run side by side. The 0005 sum fires at 0.0080 and starts over, reaching 0.003
        // + 0.001 + 0.0015 = 0.0055. The 001 sum reaches 0.004 + 0.004 + 0.003 = 0.0110.
        assertEquals(List.of(), impression(4000, "Total"));
        assertEquals(List.of("Total_Ads_Revenue_0005 0.0080"), impression(4000, "Total"));
        assertEquals(List.of("Total_Ads_Revenue_001 0.0110"), impression(3000, "Total"));
        assertEquals(List.of(), impression(1000, "Total"));
        assertEquals(List.of("Total_Ads_Revenue_0005 0.0055"), impression(1500, "Total"));
    }
}
