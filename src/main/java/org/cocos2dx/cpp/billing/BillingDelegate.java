/*
 * Runs in-app billing for a Cocos2d-x game. It splits a product-id string into consumable,
 * non-consumable and subscription lists, connects the billing client and fetches product details
 * in two chained queries. It then launches purchases, restores and consumes, and tracks when
 * subscriptions expire. Every outcome funnels through purchaseResult, which formats a
 * '|'-separated message, hands it with a PayStatus ordinal to BillingJniHelper and returns
 * _billingState to Ready. _billingState is shared by the request methods and the asynchronous
 * callbacks: it tells onProductDetailsResponse which query answered and tells onPurchasesUpdated
 * whether purchases belong to a purchase or a restore. setActivity must come before initWithSkus,
 * and purchase or retore proceed only after both detail queries have succeeded.
 */
package org.cocos2dx.cpp.billing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calrodex.gamesdk.AttrSdk.AttrSdk;

import g.a_2;
import g.d;
import g.j;
import g.k;
import g.l;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.cpp.utils.UtilsDeleagte;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * There is a single shared instance, and it is passed as the listener to the billing client
 * builder and to the client's e and f query calls, so all of their callbacks land in the overrides
 * below.
 */
public class BillingDelegate implements g.h_2, k, j {

    private Activity mActivity = null;
    private boolean _connected = false;
    static String TAG = "BillingDelegate";
    /**
     * Counts reconnect attempts since the last successful connection; it both limits retries and
     * scales their delay.
     */
    private int _retry_cnt = 0;
    private boolean _inited = false;
    /**
     * Shared between the request methods and the callbacks; purchaseResult sets it back to Ready
     * after every report.
     */
    private BillingState _billingState = BillingState.Ready;
    private b_2 billingClient;
    private ArrayList<String> _consume_ids;
    private ArrayList<String> _unconsume_ids;
    private ArrayList<String> _subscribe_ids;
    /**
     * Filled by onProductDetailsResponse and keyed by details.d(); it is never cleared, so a
     * second initWithSkus adds to it rather than replacing it.
     */
    private HashMap<String, f_2> _productDetails = new HashMap<String, f_2>();
    /**
     * Keyed by purchase.a(), the same value reported as tid, so consume(tid) can find the purchase
     * again; handlePurchase and handleRetore add entries and nothing removes them.
     */
    private HashMap<String, Purchase> _purchases = new HashMap<String, Purchase>();
    private static BillingDelegate instance = null;
    /**
     * Period codes compared against a subscription phase's a() value in
     * updateSubscriptionExpireTime; any other code adds no time.
     */
    public final static String PREIOD_P1W = "P1W";
    public final static String PREIOD_P4W = "P4W";
    public final static String PREIOD_P1M = "P1M";
    public final static String PREIOD_P3M = "P3M";
    public final static String PREIOD_P6M = "P6M";
    public final static String PREIOD_P1Y = "P1Y";

    /**
     * Product and transaction of the request in progress, used by callbacks that carry no purchase
     * of their own; "undefine" stands for none.
     */
    private String _dealing_pid = "undefine";
    private String _dealing_tid = "undefine";

    /**
     * Created lazily on the first call; BillingJniHelper takes it in its static initializer, so
     * both classes share one object.
     */
    public static BillingDelegate getInstance() {
        if (instance == null)
            instance = new BillingDelegate();
        return instance;
    }

    /**
     * Reads the seconds value written by updateSubscriptionExpireTime under
     * "<productId>_expire_time"; returns 0 when nothing was ever stored.
     */
    private long getLocalExpireTime(String productId) {
        return Cocos2dxHelper.getLongForKey(productId + "_expire_time", 0L);
    }

    /**
     * Reports a purchase made through purchase(). In state 1, when purchase.i() is false, it first
     * calls billingClient.a with params built from purchase.f(), then stores the expiry, reports
     * success and logs analytics from that callback, which does not look at apiResult. State 2
     * reports WaitPay and any other state reports PayFail.
     */
    private void handlePurchase(final Purchase purchase) {
        Log.i(TAG, "handlePurchase: " + purchase.b());
        // Stored before any report, so a consume call made in response to the report can find it.
        _purchases.put(purchase.a(), purchase);
        // Only the first product id is reported, although updateSubscriptionExpireTime walks all
        // of them.
        final String productId = purchase.c().get(0);
        final String orderId = purchase.a();
        // purchase state 1: purchased, 2: pending
        if (purchase.d() == 1) {
            if (!purchase.i()) {
                a_2 acknowledgePurchaseParams = a_2
                        .b()
                        .b(purchase.f())
                        .a();
                billingClient.a(acknowledgePurchaseParams, new g.b_2() {
                    @Override
                    public void a(@NonNull e_2 apiResult) {
                        // The expiry is written before the result is posted, so a
                        // getSubscribeExpiresTime call made while the result is handled already
                        // sees the new value.
                        updateSubscriptionExpireTime(purchase);
                        purchaseResult(PayStatus.PaySuccess, productId, orderId);
                        logGA4Event(purchase);
                    }
                });
            } else {
                updateSubscriptionExpireTime(purchase);
                purchaseResult(PayStatus.PaySuccess, productId, orderId);
                logGA4Event(purchase);
            }
        } else if (purchase.d() == 2)
            purchaseResult(PayStatus.WaitPay, productId, orderId);
        else
            purchaseResult(PayStatus.PayFail, productId, orderId);
    }

    /**
     * Follows the same flow as handlePurchase, for purchases that arrive outside a purchase() call
     * or answer retore. Consumable products report PaySuccess and all others report RetoreSuccess.
     * logGA4Event runs only for consumables that skip the billingClient.a call, and a state other
     * than 1 or 2 reports RetoreFail.
     */
    private void handleRetore(final Purchase purchase) {
        Log.i(TAG, "handleRetore: " + purchase.b());
        _purchases.put(purchase.a(), purchase);
        final String productId = purchase.c().get(0);
        final String orderId = purchase.a();
        // purchase state 1: purchased, 2: pending
        if (purchase.d() == 1) {
            if (!purchase.i()) {
                a_2 acknowledgePurchaseParams = a_2
                        .b()
                        .b(purchase.f())
                        .a();
                billingClient.a(acknowledgePurchaseParams, new g.b_2() {
                    @Override
                    public void a(@NonNull e_2 apiResult) {
                        updateSubscriptionExpireTime(purchase);
                            if (isConsumePorduct(productId))
                                purchaseResult(PayStatus.PaySuccess, productId, orderId);
                            else
                                purchaseResult(PayStatus.RetoreSuccess, productId, orderId);
                    }
                });
            } else {
                updateSubscriptionExpireTime(purchase);
                if (isConsumePorduct(productId)) {
                    purchaseResult(PayStatus.PaySuccess, productId, orderId);
                    logGA4Event(purchase);
                } else
                    purchaseResult(PayStatus.RetoreSuccess, productId, orderId);
            }
        } else if (purchase.d() == 2)
            purchaseResult(PayStatus.WaitPay, productId, orderId);
        else
            purchaseResult(PayStatus.RetoreFail, productId, orderId);
    }

    /**
     * Linear scan of the list built by initWithSkus; before initWithSkus the list is still null
     * and the loop throws.
     */
    private boolean isConsumePorduct(String pid) {
        for (String id : _consume_ids) {
            if (id.equals(pid))
                return true;
        }
        return false;
    }

    /**
     * Same scan over the subscription ids; purchase() uses the answer to decide whether an offer
     * token is attached.
     */
    private boolean isSubscribePorduct(String pid) {
        for (String id : _subscribe_ids) {
            if (id.equals(pid)){
                Log.i(TAG, "isSubscribePorduct:True");
                return true;
            }
        }
        Log.i(TAG, "isSubscribePorduct:False");
        return false;
    }

    private boolean isUnconsumePorduct(String pid) {
        for (String id : _unconsume_ids) {
            if (id.equals(pid))
                return true;
        }
        return false;
    }

    /**
     * Sends a GA4 "purchase" event with one item, built from the cached details of the first
     * product id. details.c().b() is divided by 1e6, so 1990000 becomes a value of 1.99. With no
     * cached details, or a null c(), only a "logGA4Event_Fail" event is sent.
     */
    private void logGA4Event(Purchase purchase) {

        f_2 details = _productDetails.get(purchase.c().get(0));
        if (details != null && details.c() != null) {
            double price = details.c().b() / 1e6d;
            String currency = details.c().c();
            Bundle b = new Bundle();
            b.putString("currency", currency);
            b.putString("transaction_id", purchase.a());
            b.putDouble("value", price);
            Bundle item = new Bundle();
            item.putString("item_id", purchase.c().get(0));
            item.putString("item_name", details.g());
            b.putParcelableArray("items", new Bundle[] { item });
            FirebaseAnalytics.getInstance(mActivity).a("purchase", b);
            Log.i(TAG, "logGA4Event OK");
            if (details!=null){
                // Google Play order ids contain "GPA"
                if ( purchase.a().toUpperCase().contains("GPA".toUpperCase())) {
                    AttrSdk.trackPurchaseRevenue(price, currency);
                }
                // quantity is fixed at 1, so price and value are always equal.
                UtilsDeleagte.getInstance().logEventNameISSDD("in_app_purchase","quantity",1,"product_id",purchase.c().get(0), "currency", currency,"price",price,"value",price * 1);
            }
        } else {
            FirebaseAnalytics.getInstance(mActivity).a("logGA4Event_Fail", null);
            Log.i(TAG, "logGA4Event FAIL");
        }
    }

    /**
     * Single exit for every outcome: it sends code.ordinal() with six '|'-separated fields, so
     * reordering PayStatus changes the numbers the native side receives. Every path ends with
     * _billingState set to Ready, including the early rejections in purchase and retore.
     */
    private void purchaseResult(PayStatus code, String pid, String tid) {
        f_2 details = _productDetails.get(pid);

        // For an unknown product the price field is 0 and the dealing ids are overwritten, so pid
        // "x" with tid "t" sends x|t|x|0|x|undefine.
        if (details == null) {
            _dealing_pid = pid;
            _dealing_tid = "undefine";
            final String msg = String.format("%s|%s|%s|%s|%s|%s", pid, tid, pid, 0, _dealing_pid, _dealing_tid);
            final String msg1 = String.format("purchaseResult: type:undefine, code:%s, pid:%s, tid:%s, msg:%s",
                    String.valueOf(code), pid, tid, msg);
            Log.i(TAG, msg1);
            BillingJniHelper.purchaseResult(code.ordinal(), msg);
        } else {
            if (details.e().equals("inapp")){
                // The price field is c().b() divided by 1000 in long arithmetic, so 1990000 is
                // sent as 1990, unlike the 1e6 scaling used for analytics.
                final String msg = String.format("%s|%s|%s|%s|%s|%s",
                        pid,
                        tid,
                        details.g(),
                        details.c().b() / 1000L,
                        details.c().c(),
                        details.a());
                final String msg1 = String.format("purchaseResult: type:inapp, code:%s, pid:%s, tid:%s, msg:%s", String.valueOf(code), pid, tid, msg);
                Log.i(TAG, msg1);
                BillingJniHelper.purchaseResult(code.ordinal(), msg);
            } else if (details.e().equals("subs")){
                // Subscriptions read the first phase of the first entry in details.f(); an empty
                // list there throws here.
                f_2.b_2 phase = details.f().get(0).b().a().get(0);
                final long priceMicros = phase.c() / 1000L;
                final String codecurrency = phase.d();
                final String msg = String.format("%s|%s|%s|%s|%s|%s",
                        pid,
                        tid,
                        details.g(),
                        priceMicros,
                        codecurrency,
                        details.a());
                final String msg1 = String.format("purchaseResult: type:subs, code:%s, pid:%s, tid:%s, msg:%s", String.valueOf(code), pid, tid, msg);
                Log.i(TAG, msg1);
                BillingJniHelper.purchaseResult(code.ordinal(), msg);
            }
        }
        // Also reached when details.e() is neither "inapp" nor "subs"; in that case nothing is
        // sent, but the state still resets.
        _billingState = BillingState.Ready;
    }

    /**
     * First of the two chained detail queries: consumable and non-consumable ids both go out as
     * "inapp". The state is set before the call because onProductDetailsResponse uses it to tell
     * this answer from the subscription answer.
     */
    private void queryConsumeProductDetails() {
        Log.i(TAG, "queryConsumeProductDetails: ");
        ArrayList<g_2.b_2> _products = new ArrayList<g_2.b_2>();
        for (String id : _consume_ids) {
            _products.add(g_2.b_2.a()
                    .b(id)
                    .c("inapp")
                    .a());
        }
        for (String id : _unconsume_ids) {
            _products.add(g_2.b_2.a()
                    .b(id)
                    .c("inapp")
                    .a());
        }
        g_2 queryProductDetailsParams = g_2.a()
                .b(_products)
                .a();

        _billingState = BillingState.queryConsuming;
        billingClient.e(queryProductDetailsParams, this);
    }

    /**
     * Second query, started from onProductDetailsResponse once the first succeeds; its answer
     * completes initialisation.
     */
    private void querySubscribeProductDetails() {
        Log.i(TAG, "querySubscribeProductDetails: ");
        ArrayList<g_2.b_2> _products = new ArrayList<g_2.b_2>();
        for (String id : _subscribe_ids) {
            _products.add(g_2.b_2.a()
                    .b(id)
                    .c("subs")
                    .a());
        }
        g_2 queryProductDetailsParams = g_2.a()
                .b(_products)
                .a();
        _billingState = BillingState.querySubscribing;

        billingClient.e(queryProductDetailsParams, this);
    }

    /**
     * The value is in seconds, because updateSubscriptionExpireTime divides milliseconds by 1000
     * before calling this.
     */
    private void setLocalExpireTime(String productId, long expireTime) {
        Cocos2dxHelper.setLongForKey(productId + "_expire_time", expireTime);
    }

    /**
     * Connects and, on code 0, starts the detail queries. A non-zero setup code leaves _connected
     * false and schedules no retry; only a disconnect schedules one.
     */
    private void startConnect() {
        Log.i(TAG, "startConnect: ");
        billingClient.g(new d() {
            @Override
            public void a(e_2 result) {
                if (result.b() == 0) {
                    _connected = true;
                    _retry_cnt = 0;
                    queryConsumeProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                _connected = false;
                _retry_cnt += 1;
                // Retry with a growing delay, at most 9 times
                if (_retry_cnt < 10) {
                    // The delay grows linearly with the attempt count: 10 s after the first
                    // disconnect, 20 s after the second, and 90 s before the ninth retry.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startConnect();
                        }
                    }, _retry_cnt * 10 * 1000);
                }
            }
        });
    }

    /**
     * For each subscription product in the purchase, it adds the first phase's period to
     * purchase.e(), read as milliseconds in the default time zone, and stores the result in
     * seconds. For example, P3M moves the date three calendar months forward. Products without
     * cached details, or of type "inapp", are skipped.
     */
    private void updateSubscriptionExpireTime(Purchase purchase) {
        for (String productId : purchase.c()) {
            f_2 details = _productDetails.get(productId);
            if (details != null) {
                if (details.e().equals("subs")){
                    f_2.b_2 phase = details.f().get(0).b().a().get(0);
                    long t = purchase.e();
                    String per = phase.a();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getDefault());
                    cal.setTimeInMillis(t);
                    SimpleDateFormat TIME_TEMPLATE = new SimpleDateFormat();
                    // Unknown period codes fall through, so the stored expiry equals the start
                    // time.
                    if (per.equals(PREIOD_P1W))
                        cal.add(Calendar.WEEK_OF_MONTH, 1);
                    else if (per.equals(PREIOD_P4W))
                        cal.add(Calendar.WEEK_OF_MONTH, 4);
                    else if (per.equals(PREIOD_P1M))
                        cal.add(Calendar.MONTH, 1);
                    else if (per.equals(PREIOD_P3M))
                        cal.add(Calendar.MONTH, 3);
                    else if (per.equals(PREIOD_P6M))
                        cal.add(Calendar.MONTH, 6);
                    else if (per.equals(PREIOD_P1Y))
                        cal.add(Calendar.YEAR, 1);
                    setLocalExpireTime(productId, cal.getTimeInMillis() / 1000);
                }
            }
        }
    }

    /**
     * Consumes the purchase stored under tid by passing its f() value; the billing code and tid go
     * back through consumeResult. A tid with no stored purchase produces no callback at all.
     */
    public void consume(String tid) {
        Log.i(TAG, "consume: " + tid);
        _dealing_tid = tid;
        Purchase purchase = _purchases.get(tid);
        if (purchase != null) {
            g.e_2 consumeParams = g.e_2
                    .b()
                    .b(purchase.f())
                    .a();
            g.f_2 listener = new g.f_2() {
                @Override
                public void a(e_2 apiResult, String outToken) {
                    BillingJniHelper.consumeResult(apiResult.b(), tid);
                }
            };
            billingClient.b(consumeParams, listener);
        }
    }

    /**
     * Builds the product list for the native side from every cached detail in HashMap iteration
     * order, so the order of products is not fixed.
     */
    public String getProductInfos() {
        final StringBuilder sb = new StringBuilder();
        for (String pid : _productDetails.keySet()) {
            f_2 details = _productDetails.get(pid);
            if (details != null) {
                // id│title│price│currency│formatted price│description, products separated by ┃
                sb.append(details.d());
                sb.append("│");
                sb.append(details.b());
                sb.append("│");
                if (details.e().equals("inapp")){
                    // Prices here are multiplied by 0.000001 into a double, whereas purchaseResult
                    // sends them divided by 1000.
                    sb.append(details.c().b() * 0.000001d);
                    sb.append("│");
                    sb.append(details.c().c());
                    sb.append("│");
                    sb.append(details.c().a());
                    sb.append("│");
                }else{
                    // Subscriptions take the price fields from the first phase of the first offer,
                    // the same phase purchaseResult uses.
                    f_2.b_2 phase = details.f().get(0).b().a().get(0);
                    sb.append(phase.c() * 0.000001d);
                    sb.append("│");
                    sb.append(phase.d());
                    sb.append("│");
                    sb.append(phase.b());
                    sb.append("│");
                }

                sb.append(details.a());
                sb.append("┃");
            }
        }
        // Removes the trailing ┃; with no cached details the result is an empty string.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        String result = sb.toString();
        Log.i(TAG, "getProductInfos:" + result);
        return result;
    }

    /**
     * Returns only the locally stored expiry in seconds, or 0; the billing service is not asked.
     */
    public long getSubscribeExpiresTime(String productId) {
        Log.i(TAG, "getSubscribeExpiresTime: " + productId);
        return getLocalExpireTime(productId);
    }

    /**
     * Parses the id string, then builds a new billing client for mActivity with this object as
     * listener and connects. For example, "a&b||s" gives consumables [a, b], no non-consumables
     * and subscription [s]. Empty ids are skipped and ids in a fourth group are ignored.
     */
    public void initWithSkus(String pids) {
        Log.i(TAG, "initWithSkus: "+pids);
        // Groups separated by '|': consumable, non-consumable, subscription; ids in a group separated by '&'
        String idGroups[] = pids.split("\\|");
        _consume_ids = new ArrayList<String>();
        _unconsume_ids = new ArrayList<String>();
        _subscribe_ids = new ArrayList<String>();
        // Advances once per '|'-separated group, even an empty one, so position alone decides
        // which list an id joins.
        int i = 0;
        for (String group : idGroups) {
            for (String productId : group.split("&")) {
                if (productId.length() == 0)
                    continue;
                if (i == 0){
                    _consume_ids.add(productId);
                }

                else if (i == 1)
                    _unconsume_ids.add(productId);
                else if (i == 2)
                    _subscribe_ids.add(productId);
            }
            i++;
        }

        // Needs mActivity from setActivity to be set already.
        billingClient = b_2
                .d(mActivity)
                .c(this)
                .b()
                .a();
        startConnect();
    }

    /**
     * Routes detail answers by _billingState. The inapp answer triggers the subscription query,
     * and the subscription answer sets _inited and reports initResult(0, "ok"). A non-zero code in
     * either step stops the chain without a report, leaving _inited false.
     */
    @Override
    public void onProductDetailsResponse(@NonNull e_2 result, @NonNull List<f_2> productDetails) {
        Log.i(TAG, "onProductDetailsResponse:" + productDetails);
        if (_billingState == BillingState.queryConsuming) {
            if (result.b() == 0) {
                for (f_2 details : productDetails) {
                    _productDetails.put(details.d(), details);
                }
                querySubscribeProductDetails();
            }
        } else if (_billingState == BillingState.querySubscribing) {
            if (result.b() == 0) {
                for (f_2 details : productDetails) {
                    _productDetails.put(details.d(), details);
                }
                _inited = true;
                _billingState = BillingState.Ready;
                BillingJniHelper.initResult(0, "ok");
            }
        }
    }

    // Response codes: 0 ok, 1 user canceled, -2 feature not supported, 2 service unavailable
    @Override
    public void onPurchasesUpdated(@NonNull e_2 result, @Nullable List<Purchase> purchases) {
        // Purchases are routed by _billingState: during a purchase() flow they get purchase
        // handling, and at any other time restore handling. Error codes are reported against
        // _dealing_pid and _dealing_tid, since no purchase comes with them.
        if (result.b() == 0) {
            for (Purchase purchase : purchases) {
                if (_billingState == BillingState.Purchasing)
                    handlePurchase(purchase);
                else
                    handleRetore(purchase);
            }
        } else if (result.b() == 1) {
            purchaseResult(PayStatus.PayFail, _dealing_pid, _dealing_tid);
        } else if (result.b() == -2) {
            purchaseResult(PayStatus.NotSupport, _dealing_pid, _dealing_tid);
        } else if (result.b() == 2) {
            purchaseResult(PayStatus.NotNetwork, _dealing_pid, _dealing_tid);
        } else {
            Log.i(TAG, "onPurchasesUpdated Other Error:" + result);
            purchaseResult(PayStatus.Other, _dealing_pid, _dealing_tid);
        }
    }

    /**
     * Answer to retore's query: each purchase found goes through handleRetore and an empty list
     * reports RetoreFail. Error codes map as in onPurchasesUpdated, except that 1 gives
     * RetoreFail.
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull e_2 result, @NonNull List<Purchase> purchases) {
        if (result.b() == 0) {
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases)
                    handleRetore(purchase);
            } else {
                purchaseResult(PayStatus.RetoreFail, _dealing_pid, _dealing_tid);
            }
        } else if (result.b() == 1) {
            purchaseResult(PayStatus.RetoreFail, _dealing_pid, _dealing_tid);
        } else if (result.b() == -2) {
            purchaseResult(PayStatus.NotSupport, _dealing_pid, _dealing_tid);
        } else if (result.b() == 2) {
            purchaseResult(PayStatus.NotNetwork, _dealing_pid, _dealing_tid);
        } else {
            Log.i(TAG, "onQueryPurchasesResponse Other Error:" + result);
            purchaseResult(PayStatus.Other, _dealing_pid, _dealing_tid);
        }
    }

    /**
     * Checks run in a fixed order, and each rejection is reported through purchaseResult: not
     * initialised, not connected, a purchase running, a restore running. The state becomes
     * Purchasing before the detail lookup, and an unknown id resets it through purchaseResult. A
     * successful launch reports nothing here; the result arrives in onPurchasesUpdated.
     */
    public void purchase(String pid) {
        Log.i(TAG, "purchase: "+pid);
        _dealing_pid = pid;
        _dealing_tid = "undefine";
        if (!_inited) {
            purchaseResult(PayStatus.Initing, pid, "undefine");
            return;
        }
        if (!isConnected()) {
            purchaseResult(PayStatus.NotNetwork, _dealing_pid, _dealing_tid);
            return;
        }
        if (_billingState == BillingState.Purchasing) {
            purchaseResult(PayStatus.Paying, _dealing_pid, _dealing_tid);
            return;
        }
        if (_billingState == BillingState.Retoring) {
            purchaseResult(PayStatus.Retoring, _dealing_pid, _dealing_tid);
            return;
        }
        _billingState = BillingState.Purchasing;
        f_2 details = _productDetails.get(pid);
        if (details == null) {
            purchaseResult(PayStatus.ProductNoExist, pid, _dealing_tid);
            return;
        }
        com.android.billingclient.api.d.b_2 product;
        if (isSubscribePorduct(pid)) {
            // Subscriptions are launched with the a() token of the first entry in details.f();
            // one-time products are launched with the details alone.
            String offerToken = details.f().get(0).a();
            Log.i(TAG, String.format("details:%s, offerToken:%s", details,offerToken));
            product = com.android.billingclient.api.d.b_2.a().c(details).b(offerToken).a();
        } else {
            product = com.android.billingclient.api.d.b_2.a().c(details).a();
        }

        ArrayList<com.android.billingclient.api.d.b_2> products = new ArrayList<>();
        products.add(product);

        com.android.billingclient.api.d params = com.android.billingclient.api.d
                .a()
                .b(products)
                .a();
        // Only a non-zero launch code is reported here, as PayFail.
        e_2 responseCode = billingClient.c(mActivity, params);
        if (responseCode.b() != 0) {
            Log.i(TAG, "launchBillingFlow Fail:" + responseCode);
            purchaseResult(PayStatus.PayFail, pid, _dealing_tid);
        }
    }

    /**
     * Restore request with the same guard order as purchase; it clears the dealing ids, so
     * failures report "undefine". The query is built with type "subs" only, and its answer comes
     * back through onQueryPurchasesResponse.
     */
    public void retore() {
        Log.i(TAG, "retore: ");
        _dealing_pid = "undefine";
        _dealing_tid = "undefine";
        if (!_inited) {
            purchaseResult(PayStatus.Initing, "undefine", "undefine");
            return;
        }
        if (!isConnected()) {
            purchaseResult(PayStatus.NotNetwork, _dealing_pid, _dealing_tid);
            return;
        }
        if (_billingState == BillingState.Purchasing) {
            purchaseResult(PayStatus.Paying, _dealing_pid, _dealing_tid);
            return;
        }
        if (_billingState == BillingState.Retoring) {
            purchaseResult(PayStatus.Retoring, _dealing_pid, _dealing_tid);
            return;
        }
        l queryParams = l.a()
                .b("subs")
                .a();
        billingClient.f(queryParams, this);

    }

    /**
     * Reflects the last connection callback rather than a live check.
     */
    private boolean isConnected() {
        return _connected;
    }

    public boolean isInited() {
        return _inited;
    }

    /**
     * Call this before initWithSkus: both the client builder and the analytics calls use this
     * activity.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
