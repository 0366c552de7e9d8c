/*
 * Static bridge between native game code and an IAds implementation. init stores the activity,
 * layout and ad object that every later call uses, so it must run first, and initAds then starts
 * the ad object. Requests from native code are posted to the UI thread before they reach IAds.
 * Reports from the ad side (init done, banner shown, ad shown or closed) are posted to the GL
 * thread before the native methods are called, so each side runs on its own thread. Load and show
 * requests are skipped while mAlready is false.
 */
package org.cocos2dx.cpp.ads;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ResizeLayout;

public class AdsJniHelper {
    static String TAG = "AdsJniHelper";

    /**
     * Guards the load, show and loaded-state calls. It starts true and is set true again when init
     * completes and when a banner is shown.
     */
    private static boolean   mAlready = true;
    private static IAds      mAds;
    private static Cocos2dxActivity mActivity;
    private static ResizeLayout mLayout;

    public static native void onRewardAdsChangeState();               // 激励广告状态发生改变
    public static native void onInterstitialAdsShowed(String place);  // 插屏广告展示
    public static native void onRewardAdsShowed(String place);        // 奖励广告展示
    public static        native void onAdsClicked(String place);           // 广告点击

    private static native void onInitAdsCompleted(int err_code, String err_msg);   // 广告初始化完成
    private static native void onInterstitialAdsClosed(int reward, String place);   // 插屏广告完成
    private static native void onRewardAdsClosed(int reward, String place);          // 奖励广告完成
    private static native void onBannerAdsShowed();                                 // banner广告显示

    /**
     * If any argument is null, the failure is reported to native code straight away, with code 1
     * on the calling thread, and nothing is stored. Success is not reported here but later, by
     * initAdsCompleted.
     */
    public static void init(Cocos2dxActivity activity, ResizeLayout layout, IAds ads) {
        if (activity == null || layout == null || ads == null) {
            AdsJniHelper.onInitAdsCompleted(1, "fail");
            return;
        }

        mActivity = activity;
        mLayout = layout;
        mAds = ads;
    }

    public static void setTestMode(boolean b) {
        ;
    }

    public static void initAds() {
        // Does nothing unless init stored all three objects.
        if (mActivity != null && mLayout != null && mAds != null)
        {
            mAds.initWithActivity(mActivity, mLayout);
        }
    }

    public static void initAdsCompleted() {
        mAlready = true;
        // Reports success with code 0 on the GL thread, and mActivity must already have been set
        // by init.
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                onInitAdsCompleted(0, "ok");
            }
        });
    }

    public static void loadBannerAds() {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() { mAds.loadBannerAds(); }
            });
        }
    }

    public static void loadInterstitialAds() {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() { mAds.loadInterstitialAds(); }
            });
        }
    }

    public static void loadRewardAds() {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() { mAds.loadRewardAds(); }
            });
        }
    }

    public static void removeBannerAds() {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() { mAds.removeBannerAds(); }
            });
        }
    }

    /**
     * show is final so the posted Runnable can capture it, and it reaches IAds unchanged.
     */
    public static void showBannerAds(final boolean show) {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mAds.showBannerAds(show);
                }
            });
        }
    }

    public static void showBannerCompleted() {
        mAlready = true;
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                onBannerAdsShowed();
            }
        });
    }

    public static void showInterstitialAds() {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() { mAds.showInterstitialAds(); }
            });
        }
    }

    public static void showRewardAds(final boolean showLoad) {
        if (mAlready) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mAds.showRewardAds(showLoad);
                }
            });
        }
    }

    /**
     * Not gated by mAlready. reward and place are passed to native code unchanged, on the GL
     * thread.
     */
    public static void closeInterstitialAds(final int reward, final String place) {
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                AdsJniHelper.onInterstitialAdsClosed(reward, place);
            }
        });
    }

    public static void closeRewardAds(final int reward, final String place) {
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                AdsJniHelper.onRewardAdsClosed(reward, place);
            }
        });
    }

    /**
     * Queried directly on the calling thread rather than posted, and init must have stored mAds
     * first.
     */
    public static int getBannerHeightPixels() {
        return mAds.getBannerHeightPixels();
    }

    public static void interstitialAdsShowed(final String place) {
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                AdsJniHelper.onInterstitialAdsShowed(place);
            }
        });
    }

    public static boolean isBannerAdsLoaded() {
        // Returns false while mAlready is false, without touching mAds.
        return mAlready && mAds.isBannerAdsLoaded();
    }

    public static boolean isInterstitialAdsLoaded() {
        return mAlready && mAds.isInterstitialAdsLoaded();
    }

    public static boolean isRewardAdsLoaded() {
        return mAlready && mAds.isRewardAdsLoaded();
    }

    public static void rewardAdsShowed(final String place) {
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                AdsJniHelper.onRewardAdsShowed(place);
            }
        });
    }
}
