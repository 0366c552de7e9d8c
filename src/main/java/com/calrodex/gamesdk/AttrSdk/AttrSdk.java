/*
 * Static front for attribution tracking. initialize builds a fresh IAttrManager through
 * AttrManagerFactory, stores it in one static field and then initializes it. Each track method
 * forwards to that manager. Before initialize runs, the null checks silently drop every track call
 * instead of throwing.
 */
package com.calrodex.gamesdk.AttrSdk;

import android.app.Application;

import java.util.HashMap;

/**
 * AttrSdk核心类
 * 通过 initialize 初始化内部的 IAttrManager 实现。
 */
public class AttrSdk {
    /**
     * Shared by all calls. Calling initialize again replaces it with a new manager, so later
     * events go only to the newest one.
     */
    private static IAttrManager manager;

    public static void initialize(Application app, String appId, String channel, boolean isDebug) {
        AttrManagerFactory factory = new AttrManagerFactory();
        // Assigned before manager.initialize runs, so the field is already non-null if that call
        // throws.
        manager = factory.createManager();
        manager.initialize(app, appId, channel, isDebug);
    }

    public static void trackEvent(String eventName) {
        if (manager != null) {
            manager.trackEvent(eventName);
        }
    }

    public static void trackEvent(String eventName, HashMap<String, Object> eventValues) {
        if (manager != null) {
            // The overload with values routes to trackEventWithParams, and the map reference is
            // passed straight through.
            manager.trackEventWithParams(eventName,eventValues);
        }
    }

    public static void trackPurchaseRevenue(double revenue, String currency) {
        if (manager != null) {
            manager.trackPurchaseRevenue(revenue,currency);
        }
    }

    public static void trackAdRevenue(
            String network,
            String adUnitId,
            String placementId,
            String adFormat,
            double revenue,
            String currency
    ) {
        if (manager != null) {
            manager.trackAdRevenue(network, adUnitId, placementId, adFormat, revenue, currency);
        }
    }
}
