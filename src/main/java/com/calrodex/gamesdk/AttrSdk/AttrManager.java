package com.calrodex.gamesdk.AttrSdk;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import org.cocos2dx.cpp.adjust.AdjustDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribution through Adjust. AdjustDelegate starts Adjust and tracks purchases; the other events
 * go to Adjust directly. Event names are used as Adjust event tokens as they are.
 */
public class AttrManager implements IAttrManager {

    /**
     * appId is the Adjust app token. The channel has no place in AdjustDelegate's setup and is not
     * used.
     */
    @Override
    public void initialize(Application app, String appId, String channel, boolean isDebug) {
        AdjustDelegate delegate = AdjustDelegate.getInstance();
        delegate.setAppToken(appId);
        delegate.setEnvironment(isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        delegate.initWithApplication(app);
    }

    @Override
    public void trackEvent(String eventName) {
        Adjust.trackEvent(new AdjustEvent(eventName));
    }

    /**
     * Each value is sent as its text, e.g. 3 as "3".
     */
    @Override
    public void trackEventWithParams(String eventName, HashMap<String, Object> eventValues) {
        AdjustEvent event = new AdjustEvent(eventName);
        for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
            event.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Adjust.trackEvent(event);
    }

    /**
     * AdjustDelegate's purchase event; there is no product or transaction id here.
     */
    @Override
    public void trackPurchaseRevenue(double revenue, String currency) {
        AdjustDelegate.getInstance().trackRevenueEvent(null, revenue, currency, null);
    }

    /**
     * Adjust's ad revenue has no field for the ad format, so it is not sent.
     */
    @Override
    public void trackAdRevenue(String network, String adUnitId, String placementId, String adFormat,
                               double revenue, String currency) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(network);
        adRevenue.setRevenue(revenue, currency);
        adRevenue.setAdRevenueNetwork(network);
        adRevenue.setAdRevenueUnit(adUnitId);
        adRevenue.setAdRevenuePlacement(placementId);
        Adjust.trackAdRevenue(adRevenue);
    }
}
