/*
 * Checks that AttrSdk hands events, purchases and ad revenue to Adjust, and drops them when it has
 * no manager. A proxy replaces the private activity handler of Adjust's default instance and
 * records what every track call receives. The helpers are public and static, so
 * WaterfallHelperTest records Adjust the same way.
 */
package com.calrodex.gamesdk.AttrSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.IActivityHandler;
import com.calrodex.gamesdk.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttrSdkTest {
    /** What reached Adjust (AdjustEvent, AdjustAdRevenue) while recordAdjust is in force. */
    public static final List<Object> adjustCalls = new ArrayList<>();
    /**
     * The field holding Adjust's handler and the real handler itself are kept so restoreAdjust can
     * put it back; a null realHandler means nothing is replaced.
     */
    private static Field handlerField;
    private static IActivityHandler realHandler;

    /**
     * Initialises AttrSdk as the start does (Adjust needs INTERNET, which installing grants), puts
     * a recorder in place of Adjust's activity handler and returns the real handler's settings.
     */
    public static Map<String, String> recordAdjust() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Goes through AttrSdk as AppActivity does, with the token from resources and isDebug
        // false.
        AttrSdk.initialize(app, app.getString(R.string.adjust_app_token), "google_play", false);
        handlerField = AdjustInstance.class.getDeclaredField("activityHandler");
        handlerField.setAccessible(true);
        realHandler = (IActivityHandler) handlerField.get(Adjust.getDefaultInstance());
        // Cleared before the proxy goes in, so only calls made while it is in place are counted.
        adjustCalls.clear();
        handlerField.set(Adjust.getDefaultInstance(), Proxy.newProxyInstance(IActivityHandler.class.getClassLoader(),
                new Class<?>[]{IActivityHandler.class}, (proxy, method, args) -> {
                    // Any method whose name starts with track records its first argument, the
                    // AdjustEvent or AdjustAdRevenue; every other call is swallowed.
                    if (method.getName().startsWith("track")) adjustCalls.add(args[0]);
                    // A null return from a method declared boolean would fail when unboxed, so
                    // those methods get true and the rest get null.
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        // The settings come from the real handler, which still holds the config AttrSdk built.
        return Map.of("appToken", realHandler.getAdjustConfig().appToken,
                "environment", realHandler.getAdjustConfig().environment);
    }

    /** Puts the real handler back and tears Adjust down, so that no later start reaches it. */
    public static void restoreAdjust() throws Exception {
        // Without a recording there is nothing to restore, so every test's @After may call this.
        if (realHandler == null) return;
        handlerField.set(Adjust.getDefaultInstance(), realHandler);
        realHandler = null;
        AdjustTestOptions options = new AdjustTestOptions();
        options.teardown = true;
        options.context = RuntimeEnvironment.getApplication();
        Adjust.setTestOptions(options);
    }

    @Before
    public void start() throws Exception {
        // Setting up the activity runs its onCreate, which sets up attribution once per process.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void restore() throws Exception {
        restoreAdjust();
    }

    @Test
    public void tracksEventsPurchasesAndAdRevenueThroughAdjust() throws Exception {
        // isDebug false at start-up gives the production environment.
        assertEquals(Map.of("appToken", "gm7q2x4k9pza", "environment", "production"), recordAdjust());
        HashMap<String, Object> values = new HashMap<>();
        values.put("level", 3);
        AttrSdk.trackEvent("lvl_up");
        AttrSdk.trackEvent("lvl_up", values);
        AttrSdk.trackPurchaseRevenue(1.99, "USD");
        AttrSdk.trackAdRevenue("AdMob Network", "unit-7", "home", "interstitial", 0.25, "EUR");

        assertEquals(4, adjustCalls.size());
        AdjustEvent plain = (AdjustEvent) adjustCalls.get(0);
        AdjustEvent withValues = (AdjustEvent) adjustCalls.get(1);
        AdjustEvent purchase = (AdjustEvent) adjustCalls.get(2);
        AdjustAdRevenue adRevenue = (AdjustAdRevenue) adjustCalls.get(3);
        assertTrue(plain.isValid() && withValues.isValid() && purchase.isValid() && adRevenue.isValid());
        assertEquals("lvl_up", plain.eventToken);
        // The Integer 3 reaches Adjust as the text "3".
        assertEquals(Map.of("level", "3"), withValues.callbackParameters);
        // The purchase's token is set by AdjustDelegate, since trackPurchaseRevenue passes no
        // event name.
        assertEquals(List.of("re7y8g", 1.99, "USD"), List.of(purchase.eventToken, purchase.revenue, purchase.currency));
        // The network is both the ad revenue's source and its network, and the format interstitial
        // is not sent.
        assertEquals(List.of("AdMob Network", "AdMob Network", "unit-7", "home", 0.25, "EUR"),
                List.of(adRevenue.source, adRevenue.adRevenueNetwork, adRevenue.adRevenueUnit,
                        adRevenue.adRevenuePlacement, adRevenue.revenue, adRevenue.currency));
    }

    @Test
    public void dropsCallsBeforeInitialize() throws Exception {
        recordAdjust();
        Field manager = AttrSdk.class.getDeclaredField("manager");
        manager.setAccessible(true);
        Object initialized = manager.get(null);
        // A null manager is what AttrSdk has before initialize. The initialized one is put back in
        // finally, so later tests keep it.
        manager.set(null, null);
        try {
            AttrSdk.trackEvent("lvl_up");
            AttrSdk.trackEvent("lvl_up", new HashMap<>());
            AttrSdk.trackPurchaseRevenue(1.99, "USD");
            AttrSdk.trackAdRevenue("AdMob Network", "unit-7", "home", "interstitial", 0.25, "EUR");
        } finally {
            manager.set(null, initialized);
        }
        // None of the four calls reached Adjust.
        assertEquals(List.of(), adjustCalls);
    }
}
