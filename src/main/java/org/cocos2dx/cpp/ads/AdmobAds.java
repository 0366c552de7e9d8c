/*
 * Manages banner, interstitial and rewarded ads through the Google Mobile Ads SDK for a Cocos2d-x
 * activity, and reports results to native code through AdsJniHelper and to analytics through
 * UtilsDeleagte, AdjustDelegate and TaichiDelegate. initWithActivity must run first, because the
 * load and show paths use the stored activity and frame layout. The load*Ads methods only mark a
 * format as allowed and start a delayed loading chain. In that chain, delayLoadAds waits 10
 * seconds and loads one allowed format that is not yet ready, and each load callback calls
 * delayLoadAds again until nothing is left to load. The show methods hide the banner and mark a
 * full-screen ad as showing; on dismissal or failure they clear the ad, report a result code to
 * native code and restart the chain.
 */
package org.cocos2dx.cpp.ads;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.cpp.adjust.AdjustDelegate;
import org.cocos2dx.cpp.utils.TaichiDelegate;
import org.cocos2dx.cpp.utils.UtilsDeleagte;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ResizeLayout;

/**
 * Holds one banner view and at most one loaded interstitial and one loaded rewarded ad at a time,
 * coordinated by the allow, ready and waiting flags below.
 */
public class AdmobAds implements IAds {
    private final String TAG = "AdmobAdsDeleagte";
    /**
     * Number of formats the loading scan cycles through: index 0 is banner, 1 interstitial and 2
     * rewarded, matching the branches in delayLoadAds.
     */
    private final int mMaxAdsTypeCount = 3;
    /**
     * Paid values of rewarded ads, keyed by response id. A value is held until the user earns the
     * reward, then reported and removed; entries for ads whose reward is never earned stay in the
     * map.
     */
    Map<String, AdValue> adValueMap = new HashMap<>();

    // Cocos2dxActivity object
    protected Cocos2dxActivity mActivity = null;
    private AdView bannerView;

    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;
    protected FrameLayout mFrameLayout = null;

    /**
     * Banner height in physical pixels, set by getAdSize when a banner view is created; 0 until
     * then.
     */
    private int mBannerHeightPixels = 0;
    /**
     * Format index, 0 to 2, at which the next loading scan starts.
     */
    private int mNextAdsType;
    /**
     * A ready flag marks a format whose ad is loaded and not yet consumed; an allow flag marks a
     * format the game asked to load. The chain loads a format only when it is allowed and not
     * ready.
     */
    private boolean mBannerAdsReadyState = false;
    private boolean mInterstitalAdsReadyState = false;
    private boolean mRewardAdsReadyState = false;
    private boolean mBannerAdsAllowState = false;
    private boolean mInterstitalAdsAllowState = false;
    private boolean mRewardAdsAllowState = false;
    /**
     * True while a delayed scan is pending or a load request is in flight; it keeps delayLoadAds
     * from starting a second chain.
     */
    private boolean mWaitLoading = false;
    /**
     * True from the start of a full-screen show until its dismissal or show failure; it refuses a
     * second show and adds a suffix to the placement.
     */
    private boolean mWaitShowing = false;
    /**
     * Set by the reward listener during the current show; on dismissal it selects close result 0
     * instead of 1.
     */
    private boolean mEarnRewardState = false;
    /**
     * Pending timeout for a rewarded show through the adapter named Unity; both fields are null
     * when no timeout is scheduled.
     */
    Handler mEarnRewardHandler = null;
    Runnable mEarnRewardRunnable = null;

    /**
     * 用来区分激励广告是否正常关闭.
     */
    boolean mRewardNormalClosed = true;

    /**
     * Last banner visibility the game asked for; it is applied to each new view and restored after
     * full-screen ads.
     */
    private boolean mBannerVisible = true;

    /**
     * Last interstitial load or show error, at most 80 characters. It is static, so all instances
     * share it, and it is reported when a show is attempted without an ad.
     */
    private static String interstitialFailReason = "not_ready";


    /**
     * Ad unit ids tried in rotation for each format; the index fields below pick the next one.
     */
    private List<String> mBannerIds =
            Arrays.asList(
                    "ca-app-pub-0000000000000000/0000000001"
            );

    private List<String> mInterstitialIds =
            Arrays.asList(
                    "ca-app-pub-0000000000000000/0000000002"
            );

    private List<String> mRewardIds = Arrays.asList(
            "ca-app-pub-0000000000000000/0000000003"
    );
    /**
     * Each index advances after every load attempt and resets to 0 on success, so a failure moves
     * the next attempt to the following unit id; with a single id it stays 0.
     */
    private int mBannerIdx = 0;
    private int mInterstitialIdx = 0;
    private int mRewardIdx = 0;


    public AdmobAds() {
        // Starts the rewarded rotation at a random unit; nextInt(size) gives 0 to size-1, so with
        // one id this is 0.
        mRewardIdx = new Random().nextInt(mRewardIds.size());
    }


    /**
     * Builds an anchored adaptive banner size for the full screen width and stores its pixel
     * height as a side effect. For example, 1080 pixels at density 3.0 give 360 dp of width, and
     * an adaptive height of 60 dp is stored as 180 pixels.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adwidth = (int) (widthPixels / density);


        // Create and return the banner adaptive ad size.
        AdSize adsize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adwidth);
        mBannerHeightPixels = (int) (adsize.getHeight() * density);
        return adsize;
    }

    /**
     * Reduces a mediation adapter class name to a short network name. For "a.b.FooAdapter" the
     * last segment is "FooAdapter" and the result is "Foo"; a name with no dot, or whose last
     * segment lacks "Adapter", yields "unknow".
     */
    private String getAdapterName(String adapterClassName) {
        int index = adapterClassName.lastIndexOf(".");
        if (index > -1) {
            String name = adapterClassName.substring(index + 1);
            index = name.lastIndexOf("Adapter");
            if (index > -1) {
                return name.substring(0, index);
            }
        }
        return "unknow";
    }

    /**
     * Requires an ad whose response info is set. A missing class name becomes "unknow", which has
     * no dot, so getAdapterName also returns "unknow".
     */
    private String getBannerAdAdapterName(AdView ad) {
        String adapterName = ad.getResponseInfo().getMediationAdapterClassName();
        if (adapterName == null) {
            adapterName = "unknow";
        }
        return getAdapterName(adapterName);
    }

    /**
     * Placement from UtilsDeleagte, used by every ad event here. While a full-screen ad is showing
     * it gets a suffix, so "menu" becomes "menu_showingAds".
     */
    private String getCurPlacement() {
        String placement = UtilsDeleagte.getInstance().getPlacement();
        if (mWaitShowing) {
            placement = String.format("%s_showingAds", placement);
        }
        return placement;
    }

    /**
     * Same fallback as getBannerAdAdapterName, for a loaded interstitial.
     */
    private String getInterstitalAdAdapterName(InterstitialAd ad) {
        String adapterName = ad.getResponseInfo().getMediationAdapterClassName();
        if (adapterName == null) {
            adapterName = "unknow";
        }
        return getAdapterName(adapterName);
    }

    /**
     * Same fallback as getBannerAdAdapterName, for a loaded rewarded ad.
     */
    private String getRewardAdAdapterName(RewardedAd ad) {
        String adapterName = ad.getResponseInfo().getMediationAdapterClassName();
        if (adapterName == null) {
            adapterName = "unknow";
        }
        return getAdapterName(adapterName);
    }

    /**
     * Cancels the rewarded timeout if one is scheduled and clears both fields, so a later show can
     * schedule its own.
     */
    private void removeEarnRewardDelay() {
        if (mEarnRewardHandler != null && mEarnRewardRunnable != null) {
            mEarnRewardHandler.removeCallbacks(mEarnRewardRunnable);
            mEarnRewardHandler = null;
            mEarnRewardRunnable = null;
        }
    }

    /**
     * Replaces any existing banner view with a new one and requests an ad for it. It is called
     * from the loading chain, and its listener continues that chain through delayLoadAds.
     */
    private void startLoadBannerAds() {
        Log.i(TAG, "startLoadBannerAds");
        // The old listener is detached before destroy, so the old view's callbacks no longer
        // change the shared flags.
        if (this.bannerView != null) {
            this.bannerView.setAdListener(null);
            mFrameLayout.removeView(this.bannerView);
            this.bannerView.destroy();
            this.bannerView = null;
        }

        // 判断已经内购广告去除
        if (Cocos2dxHelper.getBoolForKey("RemoveAdsState", false)) {
            Log.i(TAG, "startLoadBannerAds Error: Already RemoveAds");
            // Clearing the lock ends the chain here; a later load call can start it again.
            this.mWaitLoading = false;
            return;
        }

        this.bannerView = new AdView(this.mActivity);
        // Applies the stored visibility to the new view before it is sized and added.
        showBannerAds(mBannerVisible);
        AdSize adSize = this.getAdSize();
        this.bannerView.setAdSize(adSize);
        this.bannerView.setAdUnitId(mBannerIds.get(mBannerIdx));
        mBannerIdx = (mBannerIdx + 1) % mBannerIds.size();


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the banner at the bottom centre of the game's frame layout.
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.BOTTOM;
        this.bannerView.setLayoutParams(params);

        // Load results update the banner flags and continue the chain; impression and click only
        // log events.
        this.bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "onBannerAdLoaded:");
                showBannerAds(mBannerVisible);
                AdsJniHelper.showBannerCompleted();
                // Once set, the chain skips banners; only removeBannerAds clears this flag.
                mBannerAdsReadyState = true;
                // Success resets the rotation to the first unit id and releases the chain lock, so
                // the delayLoadAds call below can schedule the next format.
                mBannerIdx = 0;
                mWaitLoading = false;

                UtilsDeleagte.getInstance().logEventNameSSSSI("ad_loaded",
                        "ad_network", getBannerAdAdapterName(bannerView),
                        "ad_format", "AdView",
                        "placement", getCurPlacement(),
                        "adunit", bannerView.getAdUnitId(), "error_code", 0);


                delayLoadAds();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.i(TAG, "onBannerAdLoadFailed:" + adError);
                // The ready flag stays false, so a later scan that reaches index 0 retries with
                // the next unit id.
                mWaitLoading = false;
                // Failure events report the full adapter class name rather than the short form, or
                // "unknow" when the error has no response info.
                UtilsDeleagte.getInstance().logEventNameSSSSI("ad_loaded",
                        "ad_network", adError.getResponseInfo() == null ? "unknow"
                                : adError.getResponseInfo().getMediationAdapterClassName(),
                        "ad_format", "AdView",
                        "placement", getCurPlacement(),
                        "adunit", bannerView.getAdUnitId(), "error_code", adError.getCode());
                delayLoadAds();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i(TAG, "banner onAdOpened:");

            }


            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i(TAG, "banner onAdImpression: id" + bannerView.getResponseInfo().getResponseId());
                UtilsDeleagte.getInstance().logEventNameS("ad_banner_impression", "xy_ad_platform", getBannerAdAdapterName(bannerView));

                UtilsDeleagte.getInstance().logEventNameSSSS("ad_show",
                        "ad_network", getBannerAdAdapterName(bannerView),
                        "ad_format", "AdView",
                        "placement", getCurPlacement(),
                        "adunit", bannerView.getAdUnitId());
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG, "banner onAdsClicked");
                super.onAdClicked();
                UtilsDeleagte.getInstance().logEventNameSSSS("ad_click",
                        "ad_network", getBannerAdAdapterName(bannerView),
                        "ad_format", "AdView",
                        "placement", getCurPlacement(),
                        "adunit", bannerView.getAdUnitId());
            }
        });
        // Added to the frame layout before loadAd; removeBannerAds and the next startLoadBannerAds
        // remove it again.
        mFrameLayout.addView(this.bannerView);

        // Revenue of each banner impression goes straight to doPaidEvent.
        this.bannerView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                doPaidEvent(adValue, getBannerAdAdapterName(bannerView), "banner", bannerView.getAdUnitId());
            }
        });

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        this.bannerView.loadAd(adRequest);

    }


    /**
     * Restores the banner that was hidden during the full-screen ad, unless the game hid it, then
     * forwards the result to native code. showInterstitialAds passes 0 on dismissal, 1 when not
     * ready, 2 when the show failed and 3 when ads were removed.
     */
    private void closeInterstitialAds(int ret, String place) {
        if (bannerView != null) {
            if (mBannerVisible) {
                this.bannerView.setVisibility(View.VISIBLE);
            }
        }
        AdsJniHelper.closeInterstitialAds(ret, place);
    }

    /**
     * Same banner restore as closeInterstitialAds; callers pass 0 with the adapter name when the
     * reward was earned, and 1 with "fail" otherwise.
     */
    private void closeRewardAds(int ret, String place) {
        if (bannerView != null) {
            if (mBannerVisible) {
                this.bannerView.setVisibility(View.VISIBLE);
            }
        }
        AdsJniHelper.closeRewardAds(ret, place);
    }

    /**
     * Requests one interstitial for the next unit id; on success the ad lands in mInterstitialAd
     * and the ready flag is set.
     */
    private void startLoadInterstitalAds() {
        Log.i(TAG, "startLoadInterstitalAds");
        // 判断已经内购广告去除
        if (Cocos2dxHelper.getBoolForKey("RemoveAdsState", false)) {
            Log.i(TAG, "startLoadInterstitalAds Error: Already RemoveAds");
            this.mWaitLoading = false;
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId = mInterstitialIds.get(mInterstitialIdx);
        mInterstitialIdx = (mInterstitialIdx + 1) % mInterstitialIds.size();

        // The result arrives in a callback; until then mWaitLoading stays true and blocks other
        // scans.
        InterstitialAd.load(mActivity, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The adapter name and unit id are captured here, so the paid listener
                        // still reports them after mInterstitialAd is replaced or cleared.
                        String adapterName = getInterstitalAdAdapterName(interstitialAd);
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                doPaidEvent(adValue, adapterName, "interstitial", interstitialAd.getAdUnitId());
                            }
                        });
                        Log.i(TAG, "InterstitialAd.onAdLoaded id:" + mInterstitialAd.getResponseInfo().getResponseId() + adapterName);

                        mInterstitalAdsReadyState = true;
                        mInterstitialIdx = 0;

                        mWaitLoading = false;
                        UtilsDeleagte.getInstance().logEventNameSSSSI("ad_loaded",
                                "ad_network", getInterstitalAdAdapterName(mInterstitialAd),
                                "ad_format", "InterstitialAd",
                                "placement", getCurPlacement(),
                                "adunit", adUnitId, "error_code", 0);
                        delayLoadAds();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Stores the reason as "load[code]message" for the blank-show event, cut
                        // to its first 80 characters when longer.
                        interstitialFailReason = String.format(Locale.US, "load[%d]%s", loadAdError.getCode(), loadAdError.getMessage());
                        if (interstitialFailReason.length() > 80) {
                            interstitialFailReason = interstitialFailReason.substring(0, 80);
                        }
                        Log.i(TAG, loadAdError.toString());
                        // The ready flag stays false, so a later scan reaching index 1 retries.
                        mInterstitialAd = null;

                        mWaitLoading = false;
                        UtilsDeleagte.getInstance().logEventNameSSSSI("ad_loaded",
                                "ad_network", loadAdError.getResponseInfo() == null ? "unknow"
                                        : loadAdError.getResponseInfo().getMediationAdapterClassName(),
                                "ad_format", "InterstitialAd",
                                "placement", getCurPlacement(),
                                "adunit", adUnitId, "error_code", loadAdError.getCode());
                        delayLoadAds();
                    }
                });
    }

    /**
     * Requests one rewarded ad. Unlike the other formats it does not check RemoveAdsState, so
     * rewarded ads keep loading after ads are removed.
     */
    private void startLoadRewardAds() {
        Log.i(TAG, "startLoadRewardAds");
        AdRequest adRequest = new AdRequest.Builder().build();

        String adUnitId = mRewardIds.get(mRewardIdx);
        mRewardIdx = (mRewardIdx + 1) % mRewardIds.size();
        RewardedAd.load(mActivity, adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mWaitLoading = false;
                        String adapterName = getRewardAdAdapterName(rewardedAd);
                        String adUnit = rewardedAd.getAdUnitId();

                        // The response id keys adValueMap, so the paid value stored below can be
                        // found when this ad's reward is earned.
                        String rid = rewardedAd.getResponseInfo().getResponseId();
                        Log.i(TAG, "RewardedAd.onAdLoaded rid:" + rid + " >> " + adapterName);
                        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {

                                // Rewarded revenue is not sent here; it waits for
                                // onUserEarnedReward, so only views that earned a reward reach
                                // doPaidEvent.
                                adValueMap.put(rid, adValue);
                                UtilsDeleagte.getInstance().recordRewardAdsInfo(adapterName, adUnit);
                            }
                        });

                        // isRewardAdsLoaded tests this reference rather than the ready flag; both
                        // are set here together.
                        mRewardedAd = rewardedAd;
                        mRewardAdsReadyState = true;
                        UtilsDeleagte.getInstance().logEventNameSSSSI("ad_loaded",
                                "ad_network", getRewardAdAdapterName(rewardedAd),
                                "ad_format", "RewardedAd",
                                "placement", getCurPlacement(),
                                "adunit", rewardedAd.getAdUnitId(), "error_code", 0);
                        delayLoadAds();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        UtilsDeleagte.getInstance().logDebug("RewardedAd.onAdFailedToLoad:" + adUnitId + "error:" + loadAdError.getMessage());
                        Log.i(TAG, "RewardedAd.onAdFailedToLoad:" + adUnitId + "error:" + loadAdError);
                        // The ready flag stays false, so the chain later retries the rewarded
                        // format with the next unit id.
                        mWaitLoading = false;
                        UtilsDeleagte.getInstance().logEventNameSSSSI("ad_loaded",
                                "ad_network", loadAdError.getResponseInfo() == null ? "unknow"
                                        : loadAdError.getResponseInfo().getMediationAdapterClassName(),
                                "ad_format", "RewardedAd",
                                "placement", getCurPlacement(),
                                "adunit", adUnitId, "error_code", loadAdError.getCode());

                        delayLoadAds();
                    }
                });
    }


    /**
     * Schedules one loading scan 10 seconds later, unless a scan or load is already pending. The
     * scan visits up to three formats in round-robin order from mNextAdsType and starts the first
     * one that is allowed and not ready; that load's callbacks then call this method again.
     */
    private void delayLoadAds() {
        if (mWaitLoading) {
            return;
        }
        mWaitLoading = true;
        // 10s后等待加载下分广告
        new Handler().postDelayed(() -> {
            // The activity is checked before work is posted to its UI thread.
            if (mActivity == null) return;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean doAct = false;
                    int cnt = mMaxAdsTypeCount;
                    int i = mNextAdsType;
                    while (cnt > 0) {
                        boolean isBreak = false;
                        // Wraps the index, so a scan started at 2 visits 2, 0 and then 1.
                        i = i % mMaxAdsTypeCount;
                        cnt--;
                        if (i == 0 && mBannerAdsAllowState && !mBannerAdsReadyState) {
                            doAct = true;
                            startLoadBannerAds();
                            isBreak = true;
                        } else if (i == 1 && mInterstitalAdsAllowState && !mInterstitalAdsReadyState) {
                            doAct = true;
                            startLoadInterstitalAds();
                            isBreak = true;
                        } else if (i == 2 && mRewardAdsAllowState && !mRewardAdsReadyState) {
                            doAct = true;
                            startLoadRewardAds();
                            isBreak = true;
                        }

                        if (isBreak) {
                            break;
                        }

                        i++;
                    }
                    // The next scan starts after the last index visited. Example: start at 2 with
                    // the banner allowed and not ready; 2 is skipped, 0 loads, so mNextAdsType
                    // becomes 1. With nothing to load, the loop ends with i back at 2 and the
                    // start moves to 0.
                    mNextAdsType = i + 1;
                    mNextAdsType %= mMaxAdsTypeCount;

                    if (!doAct) {

                        Log.i(TAG, "all ads already load finish!111");
                        Log.i(TAG, "mNextAdsType:" + mNextAdsType +
                                "|mBannerAdsAllowState:" + mBannerAdsAllowState + "|mBannerAdsReadyState:" + mBannerAdsReadyState +
                                "|mInterstitalAdsAllowState:" + mInterstitalAdsAllowState +
                                "|mInterstitalAdsReadyState:" + mInterstitalAdsReadyState +
                                "|mRewardAdsAllowState:" + mRewardAdsAllowState +
                                "|mRewardAdsReadyState:" + mRewardAdsReadyState);

                        // Without this the lock would stay set, and every later delayLoadAds call
                        // would return at once.
                        mWaitLoading = false;
                    }
                }
            });
        }, 10000);
    }

    /**
     * Sends one paid event to AdjustDelegate, TaichiDelegate and UtilsDeleagte. Values arrive in
     * micros, so 1,500,000 micros become 1.5 in the given currency.
     */
    private void doPaidEvent(AdValue adValue, String adapterName, String adFormat, String adUnit) {
        double revenue = adValue.getValueMicros() / 1000000.0;
        String CurrencyCode = adValue.getCurrencyCode();

        //上传adjust
        AdjustDelegate.getInstance().doAdmobPaidEvent(revenue, CurrencyCode);

        String values = String.format("{ValueMicros:%s, CurrencyCode:%s, PrecisionType:%s}",
                revenue, CurrencyCode, adValue.getPrecisionType());
        Log.i(TAG, "doPaidEvent:" + values);
        //上传taichi
        TaichiDelegate.getInstance().logAdImpressionRevenue(adValue, adapterName);

        UtilsDeleagte.getInstance().logEventNameSSSSSID("Ad_Impression_Revenue",
                "ad_network", adapterName,
                "ad_format", adFormat,
                "placement", getCurPlacement(),
                "adunit", adUnit,
                "currency", CurrencyCode,
                "precisionType", adValue.getPrecisionType(),
                "value", revenue);
    }

    /**
     * Stores the activity and layout that later calls use, starts SDK initialization and registers
     * test devices. A null argument returns before any state is set.
     */
    @Override
    public void initWithActivity(Cocos2dxActivity activity, ResizeLayout frameLayout) {
        if (activity == null || frameLayout == null) {
            return;
        }

        mActivity = activity;
        mFrameLayout = frameLayout;

        mNextAdsType = 2;// 从视频广告开始
        MobileAds.initialize(activity,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(
                            InitializationStatus initializationStatus) {
                        Log.i(TAG, "initWithActivity.onInitializationComplete >>>>>>");
                        Map<String, AdapterStatus> statusMap =
                                initializationStatus.getAdapterStatusMap();
                        for (String adapterClass : statusMap.keySet()) {
                            Log.i(TAG, "initWithActivity.onInitializationComplete: " +
                                            adapterClass + ": state: " + statusMap.get(adapterClass).getInitializationState() +
                                            " desc:" + statusMap.get(adapterClass).getDescription()
                            );
                        }
                        // Native code hears that initialization finished only after the SDK
                        // reports adapter states; loading itself starts from the load*Ads calls.
                        AdsJniHelper.initAdsCompleted();
                    }
                });

        // Devices listed here receive test ads through the request configuration set below.
        List<String> testDeviceIds = Arrays.asList("0BFE87C48B01134223EAC56158DA2CC1",
                "40EE86AD13030AFA8E01649306044565",
                "F0DDE8D587A10B2443718EFAC7E55E8D",
                "4CB3A5B42B25F2DD495A1B77E387F6E8",
                "E7D072D0F3056438D091D95BB495F514",
                "26D0C6239F71A85227A0A074914F126A",
                "395B5328BAE0FBE53C84DB1D1FD07712",
                "3F29B35935A0C4D393B305101FDAD74B",
                "AA9FA9230C4AEB4C062BA0D6BD5CB7F1"
        );
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
        MobileAds.setRequestConfiguration(configuration);

    }

    /**
     * Marks banners as allowed and starts the chain if no banner is ready. When ads were removed
     * the allow flag stays unset, so the chain never picks banners.
     */
    @Override
    public void loadBannerAds() {
        Log.i(TAG, "loadBannerAds");
        // 判断已经内购广告去除
        if (Cocos2dxHelper.getBoolForKey("RemoveAdsState", false)) {
            Log.i(TAG, "loadBannerAds Error: Already RemoveAds!");
            return;
        }

        this.mBannerAdsAllowState = true;
        if (!this.mBannerAdsReadyState) {
            delayLoadAds();
        }
    }

    /**
     * Same flow as loadBannerAds, for interstitials.
     */
    @Override
    public void loadInterstitialAds() {
        // 判断已经内购广告去除
        if (Cocos2dxHelper.getBoolForKey("RemoveAdsState", false)) {
            Log.i(TAG, "loadInterstitialAds Error: Already RemoveAds!");
            return;
        }

        Log.i(TAG, "loadInterstitialAds");
        this.mInterstitalAdsAllowState = true;
        if (!this.mInterstitalAdsReadyState) {
            delayLoadAds();
        }
    }

    /**
     * Has no RemoveAdsState check, matching startLoadRewardAds.
     */
    @Override
    public void loadRewardAds() {
        Log.i(TAG, "loadRewardAds");
        this.mRewardAdsAllowState = true;
        if (!this.mRewardAdsReadyState) {
            delayLoadAds();
        }
    }

    @Override
    public void removeBannerAds() {
        Log.i(TAG, "removeBannerAds");
        if (this.bannerView != null) {
            // The allow flag is cleared only when a view exists, which stops reloads. Ready state
            // is cleared too, so a later loadBannerAds loads a new banner.
            mBannerAdsAllowState = false;
            mBannerAdsReadyState = false;

            this.bannerView.setAdListener(null);
            mFrameLayout.removeView(this.bannerView);
            this.bannerView.destroy();
            this.bannerView = null;
        }
    }

    /**
     * Stores the wanted visibility even when no view exists, so the next banner view and the close
     * paths apply it. GONE also frees the banner's layout space.
     */
    @Override
    public void showBannerAds(boolean show) {
        if (this.bannerView != null) {
            if (show) {
                this.bannerView.setVisibility(View.VISIBLE);
            } else {
                this.bannerView.setVisibility(View.GONE);
            }
        }
        mBannerVisible = show;
    }

    /**
     * Shows the loaded interstitial, or reports a close result at once when it cannot: 3 if ads
     * were removed, 1 if no ad is loaded or a full-screen ad is already showing.
     */
    @Override
    public void showInterstitialAds() {
        // 判断已经内购广告去除
        if (Cocos2dxHelper.getBoolForKey("RemoveAdsState", false)) {
            Log.i(TAG, "loadInterstitialAds Error: Already RemoveAds!");
            closeInterstitialAds(3, "remove_ads");
            return;
        }

        // The blank event carries the last recorded load or show reason, or "not_ready" if none
        // was recorded yet.
        if (mInterstitialAd == null || mWaitShowing) {
            Log.i(TAG, "showInterstitialAds Fail: mInterstitialAd = null || mWaitShowing = true");
            UtilsDeleagte.getInstance().logEventNameSS("ad_fullscreen_blank", "xy_ad_platform",
                    "unknow", "xy_err_code", interstitialFailReason);
            closeInterstitialAds(1, "not_ready");
            return;
        }

        if (this.bannerView != null) {
            this.bannerView.setVisibility(View.GONE);
        }

        Log.i(TAG, "showInterstitialAds start show");
        // Set before show, so getCurPlacement adds the suffix to the show event and a second call
        // is refused.
        mWaitShowing = true;

        // Captured before show, because the callbacks below set mInterstitialAd to null.
        String adapterName = getInterstitalAdAdapterName(mInterstitialAd);
        String adUnitId = mInterstitialAd.getAdUnitId();

        mInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        Log.i(TAG, "InterstitialAd.onAdShowedFullScreenContent");
                        AdsJniHelper.interstitialAdsShowed(adapterName);

                        UtilsDeleagte.getInstance().logEventNameSSSS("ad_show", "ad_network",
                                adapterName, "ad_format", "InterstitialAd",
                                "placement", getCurPlacement(),
                                "adunit", adUnitId);

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        super.onAdFailedToShowFullScreenContent(error);
                        Log.i(TAG, "InterstitialAd.onAdFailedToShowFullScreenContent");
                        interstitialFailReason = String.format(Locale.US, "show[%d]%s", error.getCode(), error.getMessage());
                        if (interstitialFailReason.length() > 80) {
                            interstitialFailReason = interstitialFailReason.substring(0, 80);
                        }
                        UtilsDeleagte.getInstance().logEventNameSS("ad_fullscreen_blank", "xy_ad_platform", adapterName, "xy_err_code", interstitialFailReason);
                        // Native code is told first, then the ad is cleared and the chain loads a
                        // new interstitial.
                        closeInterstitialAds(2, "show_fail");

                        mInterstitialAd = null;
                        mInterstitalAdsReadyState = false;
                        mWaitShowing = false;
                        delayLoadAds();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.i(TAG, "InterstitialAd.onAdDismissedFullScreenContent");
                        // A dismissed ad is consumed, so the ready flag is cleared and the chain
                        // loads a replacement.
                        closeInterstitialAds(0, "close_full");
                        mInterstitialAd = null;
                        mInterstitalAdsReadyState = false;
                        mWaitShowing = false;
                        delayLoadAds();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        UtilsDeleagte.getInstance().logEventNameSSSS("ad_click",
                                "ad_network", adapterName,
                                "ad_format", "InterstitialAd",
                                "placement", getCurPlacement(),
                                "adunit", adUnitId);
                    }
                });
        mInterstitialAd.show(mActivity);
    }

    /**
     * Shows the rewarded ad if it is loaded and allowed, and otherwise reports result 1. A call
     * made while a full-screen ad is showing returns without any close callback.
     */
    @Override
    public void showRewardAds(boolean has_msg) {
        if (mWaitShowing) {
            return;
        }
        if (mRewardAdsAllowState && mRewardedAd != null) {
            if (this.bannerView != null) {
                this.bannerView.setVisibility(View.GONE);
            }
            mWaitShowing = true;
            // Reset for each show; only the reward listener sets it.
            mEarnRewardState = false;
            // Captured before show, because the callbacks clear mRewardedAd.
            String rid = mRewardedAd.getResponseInfo().getResponseId();
            String adUnit = mRewardedAd.getAdUnitId();
            String adapterName = getRewardAdAdapterName(mRewardedAd);

            FullScreenContentCallback callback = new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    UtilsDeleagte.getInstance().logEventNameSSSS("ad_click",
                            "ad_network", adapterName,
                            "ad_format", "RewardedAd",
                            "placement", getCurPlacement(),
                            "adunit", adUnit);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Log.i(TAG, "RewardedAd.onAdDismissedFullScreenContent");

                    // Stops the timeout, so it cannot report a second close after a normal
                    // dismissal.
                    removeEarnRewardDelay();

                    if (mEarnRewardState) {
                        closeRewardAds(0, adapterName);
                    } else {
                        UtilsDeleagte.getInstance().logEventNameS("ad_video_interupt", "xy_ad_platform", adapterName);
                        closeRewardAds(1, "fail");
                    }

                    mRewardedAd = null;
                    mRewardAdsReadyState = false;
                    mWaitShowing = false;
                    // Read when the pending or new scan runs, so the rewarded format is tried
                    // first even if a scan is already scheduled.
                    mNextAdsType = 2;
                    delayLoadAds();

                    // 移除超时等待回调
                    if (mEarnRewardHandler != null && mEarnRewardRunnable != null) {
                        mEarnRewardHandler.removeCallbacks(mEarnRewardRunnable);
                        mEarnRewardHandler = null;
                        mEarnRewardRunnable = null;
                    }

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    Log.i(TAG, "RewardedAd.onAdFailedToShowFullScreenContent");

                    UtilsDeleagte.getInstance().logEventNameIS("ad_video_failure", "xy_err_code",
                            adError.getCode(), "xy_ad_platform", adapterName);

                    // Cancels any timeout, so it cannot report a second close for this failed
                    // show.
                    removeEarnRewardDelay();

                    mRewardedAd = null;
                    mRewardAdsReadyState = false;
                    mWaitShowing = false;
                    delayLoadAds();
                    closeRewardAds(1, "fail");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Log.i(TAG, "Reward.onAdShowedFullScreenContent");
                    AdsJniHelper.rewardAdsShowed(adapterName);

                    UtilsDeleagte.getInstance().logEventNameSSSS("ad_show", "ad_network", adapterName,
                            "ad_format", "RewardedAd",
                            "placement", getCurPlacement(),
                            "adunit", adUnit);

                }
            };


            // A real reward passes a non-null item; the timeout passes null, which sets
            // mRewardNormalClosed to false. In both cases the reward counts as earned, and the
            // stored paid value, if any, is reported once and removed.
            OnUserEarnedRewardListener listener = new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.i(TAG, "RewardedAd.onUserEarnedReward rid:" + rid);

                    if (rewardItem == null) {
                        mRewardNormalClosed = false;
                    } else {
                        mRewardNormalClosed = true;
                    }
                    mEarnRewardState = true;
                    AdValue adValue = adValueMap.get(rid);
                    if (adValue != null) {
                        doPaidEvent(adValue, adapterName, "rewarded", adUnit);
                        adValueMap.remove(rid);
                    }
                }
            };

            // Unity 广告加25s超时，超时后触发奖励和关闭回调
            if (adapterName.equals("Unity") && mEarnRewardHandler == null && mEarnRewardRunnable == null) {
                // Only one timeout is kept, so the null checks above skip scheduling while an
                // earlier one is pending. The runnable reuses the listener and callback directly,
                // so it sets mEarnRewardState and ends with close result 0, clearing the ad and
                // restarting the chain.
                mEarnRewardRunnable = new Runnable() {
                    @Override
                    public void run() {
                        listener.onUserEarnedReward(null);
                        // The ad's own later dismissal then reports no second close.
                        mRewardedAd.setFullScreenContentCallback(null);
                        callback.onAdDismissedFullScreenContent();
                    }
                };
                // The no-argument Handler binds to the calling thread's Looper, so this must run
                // on a thread that has one.
                this.mEarnRewardHandler = new Handler();
                long delayTime = 25000L; //25s
                this.mEarnRewardHandler.postDelayed(mEarnRewardRunnable, delayTime);
            }

            // The callback is set before show, so no show event is missed.
            mRewardedAd.setFullScreenContentCallback(callback);
            mRewardedAd.show(mActivity, listener);
        } else {
            Log.i(TAG, "RewardedAd.The rewarded ad wasn't loaded yet.");
            UtilsDeleagte.getInstance().logEventName("ad_video_not_ready");
            // Also covers the case where the game never called loadRewardAds.
            closeRewardAds(1, "fail");
        }
    }

    /**
     * 0 until a banner view has been sized; afterwards it keeps the last banner's value, even
     * after removal.
     */
    @Override
    public int getBannerHeightPixels() {
        return mBannerHeightPixels;
    }

    /**
     * True only from a successful banner load until removeBannerAds.
     */
    @Override
    public boolean isBannerAdsLoaded() {
        return this.mBannerAdsAllowState && this.mBannerAdsReadyState;
    }

    /**
     * False while any full-screen ad is showing.
     */
    @Override
    public boolean isInterstitialAdsLoaded() {
        return this.mInterstitalAdsAllowState && this.mInterstitalAdsReadyState && !mWaitShowing;
    }

    /**
     * Tests the ad reference instead of the ready flag; the load and show callbacks set and clear
     * both together.
     */
    @Override
    public boolean isRewardAdsLoaded() {
        return this.mRewardAdsAllowState && this.mRewardedAd != null && !mWaitShowing;
    }
}
