package com.calrodex.gamesdk.Firebase;

import org.cocos2dx.cpp.utils.RemoteConfigDelegate;
import org.cocos2dx.cpp.utils.UtilsDeleagte;

import java.util.Locale;

/**
 * The SDK's way to the game's remote config and analytics events, both held by the cocos side
 * (RemoteConfigDelegate, UtilsDeleagte).
 */
public class FirebaseManager {
    /**
     * The remote config value for key, or "" when remote config is not set up.
     */
    public static String getStringRemoteConfig(String key) {
        return RemoteConfigDelegate.getInstance().getString(key);
    }

    public static void logAdEvent(String eventName, String adType) {
        UtilsDeleagte.getInstance().logEventNameS(eventName, "ad_type", adType);
    }

    /**
     * The code and message go into one value, e.g. "[3]No fill.", as AdmobAds reports its
     * failures.
     */
    public static void logAdFailEvent(String eventName, String adType, int errorCode, String errorMessage) {
        String error = String.format(Locale.US, "[%d]%s", errorCode, errorMessage);
        UtilsDeleagte.getInstance().logEventNameSS(eventName, "ad_type", adType, "xy_err_code", error);
    }

    public static void logNullParamEvent(String eventName) {
        UtilsDeleagte.getInstance().logEventName(eventName);
    }

    /**
     * The same "Ad_Impression_Revenue" event AdmobAds logs. The platform has no slot in it, and
     * the callers do not pass the precision, so it is sent as 0 (unknown).
     */
    public static void logAdRevenue(String platform, String adSource, String adFormat, String adUnitId,
                                    double revenue, String currency, String placement) {
        UtilsDeleagte.getInstance().logEventNameSSSSSID("Ad_Impression_Revenue",
                "ad_network", adSource,
                "ad_format", adFormat,
                "placement", placement,
                "adunit", adUnitId,
                "currency", currency,
                "precisionType", 0,
                "value", revenue);
    }
}
