/*
 * Contract that AttrSdk forwards every tracking call to. AttrSdk calls initialize on a manager
 * right after storing it, before any track method can reach it.
 */
package com.calrodex.gamesdk.AttrSdk;

import android.app.Application;

import java.util.HashMap;

public interface IAttrManager {
    void initialize(Application app, String appId, String channel, boolean isDebug);
    void trackEvent(String eventName);
    void trackEventWithParams(String eventName, HashMap<String, Object> eventValues);
    void trackPurchaseRevenue(double revenue, String currency);
    /**
     * Ad revenue is a double amount paired with a currency string, plus network, ad unit,
     * placement and format identifiers.
     */
    void trackAdRevenue(
            String network,
            String adUnitId,
            String placementId,
            String adFormat,
            double revenue,
            String currency
    );
}
