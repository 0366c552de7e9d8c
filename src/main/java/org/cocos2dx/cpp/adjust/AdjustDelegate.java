/*
 * Wraps the Adjust SDK in one shared object that the app sets up with an Application and then uses
 * to report ad revenue, purchase revenue and activity pause and resume. The token and environment
 * held here are read when the SDK is configured, so setAppToken and setEnvironment take effect
 * only if called before initWithApplication or a later setOpenState(true). An open flag gates ad
 * revenue reporting and the lifecycle calls, and it turns off when no Application is set. The five
 * SDK callbacks only write to the log.
 */
package org.cocos2dx.cpp.adjust;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

import java.util.HashMap;

public class AdjustDelegate implements
        OnAttributionChangedListener,
        OnEventTrackingSucceededListener,
        OnEventTrackingFailedListener,
        OnSessionTrackingSucceededListener,
        OnSessionTrackingFailedListener {
    private final String TAG = "AdjustDelegate";

    private Application mApplication;

    private static AdjustDelegate instance;

    // 状态
    private boolean mOpenState; // 是否开启

    // SDK 信息
    private String mAppToken;
    private String mEnvironment;

    /**
     * Maps product ids to Adjust event tokens, and is filled once in the constructor.
     */
    HashMap<String, String> mSkuTokens;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static AdjustDelegate getInstance() {
        if (instance == null) {
            instance = new AdjustDelegate();
        }

        return instance;
    }

    /**
     * Starts open, with the placeholder token and the production environment; no SDK call happens
     * until initWithApplication.
     */
    AdjustDelegate() {
        mOpenState = true;
        mAppToken = "YOUR_ADJUST_APP_TOKEN";  // Adjust token
        mEnvironment = "production";

        mSkuTokens = new HashMap<String, String>();
        mSkuTokens.put("bundle_1", "15nnuo");      // bundle_1
        mSkuTokens.put("bundle_2", "cvdtse");      // bundle_2
        mSkuTokens.put("coins_1000", "j67vpt");    // 1000金币
        mSkuTokens.put("coins_10000", "i1htmn");   // 10000金币
        mSkuTokens.put("coins_20000", "8tc3w1");   // 20000金币
        mSkuTokens.put("coins_30000", "xc4lge");   // 30000金币
    }

    private void initDelegate() {
        // Without an Application the SDK cannot be configured, so the flag is turned off. Every
        // gated call is then a no-op until a later setOpenState(true) finds an Application.
        if (mApplication == null) {
            mOpenState = false;
            return;
        }

        // Built from whatever mAppToken and mEnvironment hold at this moment.
        AdjustConfig config = new AdjustConfig(mApplication, mAppToken, mEnvironment);
        Adjust.onCreate(config);

        config.setLogLevel(LogLevel.VERBOSE);
        config.setDelayStart(1);
        config.setEventBufferingEnabled(true);
        config.setSendInBackground(true);

        // Registers this object on the config as the handler for all five callback kinds it
        // implements.
        config.setOnAttributionChangedListener(this);
        config.setOnEventTrackingSucceededListener(this);
        config.setOnEventTrackingFailedListener(this);
        config.setOnSessionTrackingSucceededListener(this);
        config.setOnSessionTrackingFailedListener(this);
    }

    // 统计从AdMob插件获取的广告总收益
    public void doAdmobPaidEvent(double value, String currencyCode) {
        if (mOpenState) {
            Log.i(TAG, "doAdmobPaidEvent: val:" + String.valueOf((value)) + "currencyCode:" + currencyCode);

            // The revenue is recorded under this source name, with the amount and currency the
            // caller gives.
            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
            adjustAdRevenue.setRevenue(value, currencyCode);
            Adjust.trackAdRevenue(adjustAdRevenue);
        }
    }

    public void initWithApplication(Application application) {
        this.mApplication = application;
        // Turning the flag on runs initDelegate, which either configures the SDK now or, for a
        // null application, switches the flag back off.
        setOpenState(true);
    }

    public void onActivityPaused(Activity activity) {
        if (mOpenState) {
            Adjust.onPause();
        }
    }

    public void onActivityResumed(Activity activity) {
        if (mOpenState) {
            Adjust.onResume();
        }
    }

    /**
     * Each call with true runs initDelegate again, which builds a new config and calls
     * Adjust.onCreate once more. Passing false only stops the gated calls.
     */
    public void setOpenState(boolean open) {
        this.mOpenState = open;
        if (mOpenState) {
            initDelegate();
        }
    }

    // 统计内购事件
    public void trackRevenueEvent(String appPurchaseId, double price, String currencyCode, String transId) {
        // Every purchase is reported under this one event token, whatever appPurchaseId is, and
        // transId becomes the order id. Unlike the other tracking calls, this method does not
        // check mOpenState.
        String adjustToken = "re7y8g";

        AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
        adjustEvent.setRevenue(price, currencyCode);
        adjustEvent.setOrderId(transId);

        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        Log.i(TAG, "onAttributionChanged" + attribution);
    }

    @Override
    public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailure) {
        Log.i(TAG, "onFinishedEventTrackingFailed:" + eventFailure);
    }

    @Override
    public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccess) {
        Log.i(TAG, "onFinishedEventTrackingSucceeded:" + eventSuccess);
    }

    @Override
    public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailure) {
        Log.i(TAG, "onFinishedSessionTrackingFailed:" + sessionFailure);
    }

    @Override
    public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess) {
        Log.i(TAG, "onFinishedSessionTrackingSucceeded:" + sessionSuccess);
    }

    public void setAppToken(String AppToken) {
        this.mAppToken = AppToken;
    }

    public void setEnvironment(String environment) {
        this.mEnvironment = environment;
    }
}
