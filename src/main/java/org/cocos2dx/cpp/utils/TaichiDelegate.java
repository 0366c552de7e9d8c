/*
 * Turns each ad impression's revenue into bundles handed to the FirebaseAnalytics instance.
 * logAdImpressionRevenue converts micros to dollars and passes the amount to four trackers. Two of
 * them add it to a running total for the current day of the year and send each remote-config
 * threshold that total crosses. The other two pile up revenue until it reaches 0.01 or 0.005, then
 * send the whole batch and reset. Every total is kept under its own Cocos2dxHelper key, and
 * initWithActivity must set the activity before any bundle is sent.
 */
package org.cocos2dx.cpp.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;

public class TaichiDelegate {
    private static String TAG = "TaichiDelegate";
    private static TaichiDelegate instance = null;
    private static Activity mActivity = null;

    public static TaichiDelegate getInstance() {
        if (instance == null) {
            instance = new TaichiDelegate();
        }

        return instance;
    }

    /**
     * Each key from Top70Percent to Top10Percent is checked on its own, so one large impression
     * can cross several thresholds in one call.
     */
    private void logTaichiTcpaFirebaseAdRevenueEvent(double adValue) {
        String[] keys = new String[]{"AdLTV_OneDay_Top70Percent",
                "AdLTV_OneDay_Top60Percent",
                "AdLTV_OneDay_Top50Percent",
                "AdLTV_OneDay_Top40Percent",
                "AdLTV_OneDay_Top30Percent",
                "AdLTV_OneDay_Top20Percent",
                "AdLTV_OneDay_Top10Percent",};

        // The day's total restarts when the stored day of year differs from today's: stored 120
        // with today 120 keeps the cached preVal, while stored 119 starts from 0. Today is saved
        // right away, so the next call compares against it.
        int lastTime = Cocos2dxHelper.getIntegerForKey("TaichiLastYDay", 0);
        var curTime = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);//得到某年的某天
        Cocos2dxHelper.setIntegerForKey("TaichiLastYDay", curTime);
        var preVal = 0.0f;
        if (lastTime == curTime) {
            preVal = Cocos2dxHelper.getFloatForKey("TaichitCPAOnedayAdRevenueCache", 0);
        }
        // Example: cache 0.8 plus adValue 0.3 gives curVal 1.1; a threshold of 1.0 fires because
        // 0.8 < 1.0 <= 1.1, while a threshold of 0.5 does not, since preVal had already passed it.
        var curVal = (float) adValue + preVal;

        for (int i = 0; i < keys.length; i++) {
            var k = keys[i];
            // Without remote config the threshold stays at 999999.0, so a key is sent only if the
            // day's total reaches that.
            var threshold = 999999.0;
            if (RemoteConfigDelegate.getInstance().isSupport()) {
                threshold = RemoteConfigDelegate.getInstance().getDouble(k);
            }

            if (preVal < threshold && curVal >= threshold) {
                Bundle adParams = new Bundle();
                // The bundle's value is the threshold that was crossed, not this impression's
                // revenue or the running total.
                adParams.putDouble("value", threshold);
                adParams.putString("currency", "USD");
                FirebaseAnalytics.getInstance(mActivity).a(k, adParams);
                Log.i(TAG, "logTaichiAC2.5:" + adParams);
            } else {
                Log.i(TAG, "logTaichiAC2.5: Fail, threshold:" + threshold + " preVal:" + preVal + " curVal:" + curVal);
            }
        }

        // Saved after the loop, so on the same day the next call's preVal is this call's curVal.
        Cocos2dxHelper.setFloatForKey("TaichitCPAOnedayAdRevenueCache", curVal);
    }

    /**
     * Same day-total and threshold logic as above, with the Low5 to Low1 keys and separate stored
     * day and cache keys, so the two totals do not share state.
     */
    private void logTaichiTcpaFirebaseAdRevenueEvent2(double adValue) {
        String[] keys = new String[]{"AdLTV_OneDay_Low5",
                "AdLTV_OneDay_Low4",
                "AdLTV_OneDay_Low3",
                "AdLTV_OneDay_Low2",
                "AdLTV_OneDay_Low1"};

        int lastTime = Cocos2dxHelper.getIntegerForKey("TaichiLastYDay2", 0);
        var curTime = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);//得到某年的某天

        Cocos2dxHelper.setIntegerForKey("TaichiLastYDay2", curTime);
        var preVal = 0.0f;
        if (lastTime == curTime) {
            preVal = Cocos2dxHelper.getFloatForKey("TaichitCPAOnedayAdRevenueCache2", 0);
        }
        var curVal = (float) adValue + preVal;

        for (int i = 0; i < keys.length; i++) {
            var k = keys[i];
            var threshold = 999999.0;
            if (RemoteConfigDelegate.getInstance().isSupport()) {
                threshold = RemoteConfigDelegate.getInstance().getDouble(k);
            }

            if (preVal < threshold && curVal >= threshold) {
                Bundle adParams = new Bundle();
                adParams.putDouble("value", threshold);
                adParams.putString("currency", "USD");
                FirebaseAnalytics.getInstance(mActivity).a(k, adParams);
                Log.i(TAG, "logTaichiAC2.5 low:" + adParams);
            } else {
                Log.i(TAG, "logTaichiAC2.5 low: Fail, threshold:" + threshold + " preVal:" + preVal + " curVal:" + curVal);
            }
        }

        Cocos2dxHelper.setFloatForKey("TaichitCPAOnedayAdRevenueCache2", curVal);
    }

    private void logTaichiTroasFirebaseAdRevenueEvent(double adValue) {
        // revenue is a float, so the compound += narrows the double sum back to float before the
        // check.
        var revenue = Cocos2dxHelper.getFloatForKey("TaichiTroasCache", 0);
        revenue += adValue;
        var dollarAmount = (double) revenue;
        // Below 0.01 the sum is saved for the next impression; at or above it, the whole
        // accumulated amount is sent and the cache reset to 0, e.g. 0.004 then 0.007 sends 0.011.
        if (dollarAmount >= 0.01) {
            Cocos2dxHelper.setFloatForKey("TaichiTroasCache", 0);
            Bundle adParams = new Bundle();
            adParams.putDouble("value", dollarAmount);
            adParams.putString("currency", "USD");
            FirebaseAnalytics.getInstance(mActivity).a("Total_Ads_Revenue_001", adParams);
            Log.i(TAG, "logTaichiAC3.0:" + adParams);
        } else {
            Cocos2dxHelper.setFloatForKey("TaichiTroasCache", revenue);
        }
    }

    /**
     * Same batching with a 0.005 threshold, the TaichiTroasCache2 key and the
     * Total_Ads_Revenue_0005 name, kept apart from the 0.01 batch.
     */
    private void logTaichiTroasFirebaseAdRevenueEvent2(double adValue) {
        var revenue = Cocos2dxHelper.getFloatForKey("TaichiTroasCache2", 0);
        revenue += adValue;
        var dollarAmount = (double) revenue;
        if (dollarAmount >= 0.005) {
            Cocos2dxHelper.setFloatForKey("TaichiTroasCache2", 0);
            Bundle adParams = new Bundle();
            adParams.putDouble("value", dollarAmount);
            adParams.putString("currency", "USD");
            FirebaseAnalytics.getInstance(mActivity).a("Total_Ads_Revenue_0005", adParams);
            Log.i(TAG, "logTaichiAC3.0:" + adParams);
        } else {
            Cocos2dxHelper.setFloatForKey("TaichiTroasCache2", revenue);
        }
    }

    public void logAdImpressionRevenue(AdValue value, String adUnitId) {
        // getValueMicros counts millionths of the currency unit, so 25000 micros becomes 0.025.
        double revenue = value.getValueMicros() / 1000000.0;

        // All four trackers get the same amount and keep separate stored state, so none depends on
        // the others' results.
        logTaichiTcpaFirebaseAdRevenueEvent(revenue);
        logTaichiTcpaFirebaseAdRevenueEvent2(revenue);

        logTaichiTroasFirebaseAdRevenueEvent(revenue);
        logTaichiTroasFirebaseAdRevenueEvent2(revenue);
    }

    /**
     * mActivity is static and is passed to every FirebaseAnalytics.getInstance call, so this must
     * run before logAdImpressionRevenue.
     */
    public void initWithActivity(Activity activity) {
        mActivity = activity;
    }
}
