/*
 * Static bridge between native game code and BillingDelegate. Requests that start billing flows
 * are posted to the UI thread, while results are posted to the GL thread before the native on*
 * methods are called. initWithActivity must run first: until mActivity is set, results are dropped
 * and purchase, retore and consume do nothing.
 */
package org.cocos2dx.cpp.billing;

import android.annotation.SuppressLint;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BillingJniHelper {
    static Cocos2dxActivity mActivity = null;
    @SuppressLint("StaticFieldLeak")
    static BillingDelegate mBilling = BillingDelegate.getInstance();
    static String TAG = "BillingJniHelper";
    private static native void onInitResult(int code, String msg);
    private static native void onPurchaseResult(int code, String msg);
    private static native void onConsumeResult(int code,String msg);
    private static native void onUpdateSubscribeStatus(int code,String msg);

    /**
     * Also hands the activity to BillingDelegate, which needs it before initWithSkus.
     */
    public static void initWithActivity(final Cocos2dxActivity activity) {
        mActivity = activity;
        mBilling.setActivity(activity);
    }

    public static void initResult(final int code, final String msg) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onInitResult(code, msg);
                }
            });
        }
    }

    public static void purchaseResult(final int code, final String msg) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onPurchaseResult(code,msg);
                }
            });
        }
    }

    public static void consumeResult(final int code,final String msg){
        if (mActivity != null){
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onConsumeResult(code,msg);
                }
            });
        }
    }
    public static void updateSubscribeStatus(final int code, final String msg){
        if(mActivity != null){
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onUpdateSubscribeStatus(code,msg);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread, unlike purchase, retore and consume.
     */
    public static void initWithSkus(String pids) {
        mBilling.initWithSkus(pids);
    }

    public static String getProductInfos() {
        return mBilling.getProductInfos();
    }

    public static boolean isInited() {
        return mBilling.isInited();
    }

    public static void purchase(final String pid) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBilling.purchase(pid);
                }
            });
        }
    }

    public static void retore() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBilling.retore();
                }
            });
        }
    }

    public static void consume(final String tid){
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBilling.consume(tid);
                }
            });
        }
    }
    /**
     * Returns 0 without an activity, the same value as a product with no stored expiry.
     */
    public static long getSubscribeExpiresTime(String pid){
        if (mActivity!=null){
            return mBilling.getSubscribeExpiresTime(pid);
        }
        return 0;
    }
}
