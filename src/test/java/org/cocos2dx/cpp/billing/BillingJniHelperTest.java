/*
 * Exercises the static BillingJniHelper bridge against the billing classes used in tests and
 * records what it sends to native code in NativeShadows.calls. start swaps in a fresh
 * BillingDelegate and a null AdjustDelegate instance, and reset puts both back and clears the
 * payer hook and the service-down property, so tests do not see each other's state. Results arrive
 * through the main looper, so helpers idle it before reading calls; idling by a duration also runs
 * delayed tasks. buy sets a payer, makes the purchase and pulls the order id out of the reported
 * result. Revenue sent to Adjust shows up through RevenueShadow, and Firebase events through the
 * FirebaseAnalytics log tag.
 */
package org.cocos2dx.cpp.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.e_2;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeShadows;
import org.cocos2dx.cpp.adjust.AdjustDelegate;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingJniHelperTest.RevenueShadow.class)
public class BillingJniHelperTest {
    // consumables | non-consumables | subscriptions; the empty id is skipped, the unknown one left out
    private static final String SKUS = "coins_1000&&no_such_id|bundle_1|vip_weekly";
    /**
     * Payload when nothing is known: the same six |-separated fields as a product (id, order id,
     * name, price, currency, description), with 0 as the price.
     */
    private static final String NONE = "undefine|undefine|undefine|0|undefine|undefine";
    /**
     * Everything after the order id in a result for coins_1000 and vip_weekly. The price field is
     * 1000 times the price getProductInfos lists, e.g. 0.99 gives 990 and 2.99 gives 2990.
     */
    private static final String COINS = "|1000 Coins|990|USD|A pile of 1000 coins";
    private static final String VIP = "|VIP Weekly|2990|USD|VIP membership renewed every week";
    /**
     * The delegate installed before this test; reset puts it back.
     */
    private BillingDelegate shared;
    /**
     * The AdjustDelegate instance that start replaced with null; reset restores it.
     */
    private Object sharedAdjust;

    /** Records the purchase revenue that AttrSdk hands on to Adjust. */
    @Implements(AdjustDelegate.class)
    public static class RevenueShadow {
        /**
         * Replaces trackRevenueEvent so a paid purchase appears in NativeShadows.calls ahead of
         * its result, with only price and currency.
         */
        @Implementation
        protected void trackRevenueEvent(String appPurchaseId, double price, String currency, String transId) {
            NativeShadows.calls.add("AdjustDelegate.trackRevenueEvent(" + price + ", " + currency + ")");
        }
    }

    @Before
    public void start() throws Exception {
        // The delegate is a static singleton whose state outlives a test: each test starts with a fresh one.
        shared = BillingJniHelper.mBilling;
        BillingJniHelper.mBilling = new BillingDelegate();
        NativeShadows.calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        // An AdjustDelegate made before this class's shadow was set has none: record through a fresh one.
        sharedAdjust = adjustInstance(null);
    }

    /**
     * Sets AdjustDelegate's private static instance field by reflection and returns the previous
     * value, so the same call both clears it and restores it.
     */
    private static Object adjustInstance(Object value) throws Exception {
        java.lang.reflect.Field instance = AdjustDelegate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object old = instance.get(null);
        instance.set(null, value);
        return old;
    }

    @After
    public void reset() throws Exception {
        adjustInstance(sharedAdjust);
        BillingJniHelper.mBilling = shared;
        // The payer hook is static; clearing it keeps a failed buy from leaving a payer for the
        // next test.
        b_2.payer = null;
        // Undoes the property the service test sets, in case that test fails before it clears the
        // property itself.
        System.clearProperty("billing.service.down");
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs tasks posted with delays
     * up to then; idle(0) runs only tasks that are already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> calls() {
        idle(0);
        return NativeShadows.calls;
    }

    private static String result(int code, String msg) {
        return "BillingJniHelper.onPurchaseResult(" + code + ", " + msg + ")";
    }

    /**
     * Initializes with SKUS, waits one second for the answer, then drops that answer so tests see
     * only their own calls.
     */
    private static void init() {
        BillingJniHelper.initWithSkus(SKUS);
        idle(1);
        NativeShadows.calls.clear();
    }

    /** Buys pid, the store's test hook paying in the given purchase state; answers the order id. */
    private static String buy(String pid, int state) {
        NativeShadows.calls.clear();
        // For one purchase, every product id pays with the given state; the hook is cleared as
        // soon as the result has come in.
        b_2.payer = id -> state;
        BillingJniHelper.purchase(pid);
        idle(1);
        b_2.payer = null;
        // The order id is taken from all recorded calls joined into one string, as the first GPA.
        // followed by digits and dashes; if there is none, the assertion fails and lists the
        // calls.
        Matcher order = Pattern.compile("GPA\\.[0-9-]+").matcher(String.join(" ", NativeShadows.calls));
        assertTrue(NativeShadows.calls.toString(), order.find());
        return order.group();
    }

    /**
     * Builds a Purchase from JSON in store form: purchase state 1, acknowledged, and a token made
     * from the order id plus "-token".
     */
    private static Purchase owned(String orderId, String pid) throws Exception {
        return new Purchase(new JSONObject().put("orderId", orderId).put("productIds", new org.json.JSONArray().put(pid))
                .put("purchaseState", 1).put("purchaseToken", orderId + "-token").put("acknowledged", true).toString());
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        // Each Firebase event is one log message under the FirebaseAnalytics tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void b1_initWithSkusListsTheKnownProducts() {
        assertFalse(BillingJniHelper.isInited());
        BillingJniHelper.initWithSkus(SKUS);
        // Init reports code 0 and "ok" to native code once the looper runs.
        assertEquals(List.of("BillingJniHelper.onInitResult(0, ok)"), calls());
        assertTrue(BillingJniHelper.isInited());
        // Each product is one ┃-separated entry of six │-separated fields: id, title with "
        // (Game)" added, price, currency, formatted price and description. no_such_id is absent,
        // and the vip_weekly price is compared as the exact double text the bridge gives.
        assertEquals(Set.of("coins_1000│1000 Coins (Game)│0.99│USD│$0.99│A pile of 1000 coins",
                "bundle_1│Bundle 1 (Game)│1.99│USD│$1.99│Starter bundle of coins and items",
                "vip_weekly│VIP Weekly (Game)│2.9899999999999998│USD│$2.99│VIP membership renewed every week"),
                Set.of(BillingJniHelper.getProductInfos().split("┃")));
    }

    @Test
    public void b2_purchaseReportsItsPayStatusAndAPaidOnesRevenue() {
        init();
        BillingJniHelper.purchase("coins_1000");
        idle(1);
        BillingJniHelper.purchase("no_such_id");
        // With no payer hook, buying coins_1000 ends in status 3 with undefine as order id. The
        // unlisted id answers 7 and places the id in its name and currency fields.
        assertEquals(List.of(result(3, "coins_1000|undefine" + COINS),
                result(7, "no_such_id|undefine|no_such_id|0|no_such_id|undefine")), calls());

        String tid = buy("coins_1000", 1);
        // Paid state 1 sends revenue to Adjust first, as 0.99 USD, and then result 0 with the real
        // order id.
        assertEquals(List.of("AdjustDelegate.trackRevenueEvent(0.99, USD)", result(0, "coins_1000|" + tid + COINS)),
                NativeShadows.calls);
        // The Firebase purchase event carries the same order id as transaction_id.
        assertTrue(events().contains("purchase {currency=USD, items=[{item_id=coins_1000, item_name=1000 Coins}], "
                + "transaction_id=" + tid + ", value=0.99}"));
    }

    @Test
    public void b2_purchaseBeforeInitIsInitingAsIsRetore() {
        // Before init, both purchase and retore answer 10 as soon as tasks that are already due
        // run. The purchase echoes its id and retore gives the empty payload.
        BillingJniHelper.purchase("coins_1000");
        BillingJniHelper.retore();
        assertEquals(List.of(result(10, "coins_1000|undefine|coins_1000|0|coins_1000|undefine"), result(10, NONE)),
                calls());
    }

    @Test
    public void b3_retoreAnswersWhatTheStoreHolds() throws Exception {
        init();
        BillingJniHelper.retore();
        idle(1);
        // With nothing bought, retore answers 6 with the empty payload.
        assertEquals(List.of(result(6, NONE)), calls());

        String tid = buy("vip_weekly", 1);
        NativeShadows.calls.clear();
        BillingJniHelper.retore();
        idle(1);
        // After a subscription is bought, retore reports it with status 4 and its order id.
        assertEquals(List.of(result(4, "vip_weekly|" + tid + VIP)), calls());

        // Purchases coming back outside a purchase: a consumable is paid again (revenue only for a Play
        // order id), a non-consumable restored.
        NativeShadows.calls.clear();
        // Calls the store listener directly with response 0 and two owned purchases, as if the
        // store had pushed them.
        BillingJniHelper.mBilling.onPurchasesUpdated(new e_2(0, ""),
                List.of(owned("ORDER-7", "coins_1000"), owned("ORDER-8", "bundle_1")));
        // No Adjust call appears in this list, while the Firebase purchase event for ORDER-7 is
        // still logged.
        assertEquals(List.of(result(0, "coins_1000|ORDER-7" + COINS),
                result(4, "bundle_1|ORDER-8|Bundle 1|1990|USD|Starter bundle of coins and items")), calls());
        assertTrue(events().contains("purchase {currency=USD, items=[{item_id=coins_1000, item_name=1000 Coins}], "
                + "transaction_id=ORDER-7, value=0.99}"));
    }

    @Test
    public void b4_consumeOfAHeldPurchaseReportsTheStoresAnswer() {
        init();
        String tid = buy("coins_1000", 1);
        NativeShadows.calls.clear();
        // The first consume of a held order answers 0. The second, made after the first was idled
        // through, answers 8 for the same id.
        BillingJniHelper.consume(tid);
        idle(1);
        BillingJniHelper.consume(tid);
        assertEquals(List.of("BillingJniHelper.onConsumeResult(0, " + tid + ")",
                "BillingJniHelper.onConsumeResult(8, " + tid + ")"), calls());
    }

    @Test
    public void b5_subscriptionExpiresOnePeriodAfterItsPurchase() {
        init();
        long before = Instant.now().toEpochMilli();
        String tid = buy("vip_weekly", 1);
        long after = Instant.now().toEpochMilli();
        assertEquals(List.of(result(0, "vip_weekly|" + tid + VIP)), NativeShadows.calls);
        // The expiry is compared in epoch seconds, since weekAfter returns seconds, and must lie
        // between a week after the clock before the purchase and a week after the clock after it.
        long expires = BillingJniHelper.getSubscribeExpiresTime("vip_weekly");
        assertTrue(expires + " is not a week after " + before, expires >= weekAfter(before) && expires <= weekAfter(after));
    }

    private static long weekAfter(long millis) {
        // One calendar week later in the system time zone, as epoch seconds; e.g. epoch millis 0
        // in UTC gives 604800.
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).plusWeeks(1).toEpochSecond();
    }

    @Test
    public void b6_purchaseForSkuFindsTheOwnedOne() throws Exception {
        Purchase coins = owned("ORDER-1", "coins_1000");
        Purchase vip = owned("ORDER-2", "vip_weekly");
        // The lookup returns the very Purchase whose product ids hold the sku, and null for a null
        // list rather than throwing.
        assertSame(vip, BillingUtilities.getPurchaseForSku(List.of(coins, vip), "vip_weekly"));
        assertNull(BillingUtilities.getPurchaseForSku(null, "vip_weekly"));
        // Whether a subscription is present is decided by matching the sku against the purchases
        // passed in.
        assertTrue(BillingUtilities.deviceHasGooglePlaySubscription(List.of(coins, vip), "vip_weekly"));
        assertFalse(BillingUtilities.deviceHasGooglePlaySubscription(List.of(coins), "vip_weekly"));
    }

    @Test
    public void guardsWhilePayingAndWithoutServiceThenReconnects() {
        init();
        // This purchase is not idled through, so it is still in progress when retore comes, and
        // retore answers 1 with the empty payload.
        BillingJniHelper.purchase("coins_1000");
        BillingJniHelper.retore();
        assertEquals(result(1, NONE), calls().get(0));
        NativeShadows.calls.clear();
        BillingJniHelper.purchase("coins_1000");
        // This purchase of bundle_1 comes while coins_1000 is still paying, so its first answer is
        // 1, carrying the bundle's product fields.
        BillingJniHelper.purchase("bundle_1");
        assertEquals(result(1, "bundle_1|undefine|Bundle 1|1990|USD|Starter bundle of coins and items"), calls().get(0));

        // While this property is set, init leaves no service and both calls answer 8. After it is
        // cleared, ten seconds of idling bring init result 0 again without a new init call.
        System.setProperty("billing.service.down", "true");
        init();
        BillingJniHelper.purchase("coins_1000");
        BillingJniHelper.retore();
        assertEquals(List.of(result(8, "coins_1000|undefine" + COINS), result(8, NONE)), calls());
        NativeShadows.calls.clear();
        System.clearProperty("billing.service.down");
        idle(10);
        assertEquals(List.of("BillingJniHelper.onInitResult(0, ok)"), calls());
    }

    @Test
    public void storeResponseCodesMapToPayStatus() {
        init();
        // Each code goes through both listeners. A purchase update maps 1, -2, 2 and 6 to 3, 9, 8
        // and 12. A query answers 6 for code 0 with an empty list, then 6, 9, 8 and 12 for the
        // same four codes.
        for (int code : new int[] {1, -2, 2, 6}) {
            BillingJniHelper.mBilling.onPurchasesUpdated(new e_2(code, ""), null);
        }
        BillingJniHelper.mBilling.onQueryPurchasesResponse(new e_2(0, ""), List.of());
        for (int code : new int[] {1, -2, 2, 6}) {
            BillingJniHelper.mBilling.onQueryPurchasesResponse(new e_2(code, ""), List.of());
        }
        List<String> expected = new ArrayList<>();
        for (int status : new int[] {3, 9, 8, 12, 6, 6, 9, 8, 12}) {
            expected.add(result(status, NONE));
        }
        assertEquals(expected, calls());
    }

    @Test
    public void pendingPurchaseWaitsUnlogged() {
        init();
        // Purchase state 2 reports status 2 with the order id but logs no Firebase purchase event,
        // so no logged message holds transaction_id.
        String tid = buy("coins_1000", 2);
        assertEquals(List.of(result(2, "coins_1000|" + tid + COINS)), NativeShadows.calls);
        assertFalse(events().toString().contains("transaction_id"));
    }
}
