/*
 * Adapts AdMob rewarded ads to the mediation Adapter interface. initialize accepts only an
 * Activity context, and it succeeds when at least one rewarded configuration is present, reading
 * each ad unit id from the "parameter" server key. loadRewardedAd loads an ad for the id under
 * that same key; on success it hands this object to mediation and keeps the callback that comes
 * back. showAd then shows the loaded ad and forwards its open, impression, failure, close and
 * reward events to that callback, so a successful load must come first.
 */
package org.cocos2dx.cpp.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class XYCERewardVideo extends Adapter implements MediationRewardedAd {
    private static String TAG = "AdmobAdsDelegate.XYCERewardVideo";

    /**
     * Set only when a load succeeds, and every show callback calls it.
     */
    private MediationRewardedAdCallback mediationRewardedAdCallback;
    /**
     * This is a raw type, so here its onSuccess result is an Object.
     */
    private MediationAdLoadCallback mMediationAdLoadCallback;
    private RewardedAd mRewardedAd;
    private InitializationCompleteCallback initializationCallback;

    /**
     * The server-parameter key under which each configuration carries its ad unit id.
     */
    private static final String SAMPLE_AD_UNIT_KEY = "parameter";

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCallback,
                           List<MediationConfiguration> configurations) {
        // Returns before the callback is stored, so a non-Activity context leaves
        // initializationCallback unchanged.
        if (!(context instanceof Activity)) {
            initializationCallback.onInitializationFailed(
                    "Sample SDK requires an Activity context to initialize");
            return;
        }

        List<String> supportedAdUnitIds = new ArrayList<>();

        // find al the ad unit ids that are used to request rewarded ad types
        for (MediationConfiguration configuration : configurations) {
            // Configurations for other formats are skipped. For example, two rewarded
            // configurations and one banner configuration give a list of two ids.
            if (configuration.getFormat() == AdFormat.REWARDED) {
                supportedAdUnitIds.add(configuration.getServerParameters()
                        .getString(SAMPLE_AD_UNIT_KEY));
            }
        }

        // Having no rewarded configuration also reports failure, with the same message, but the
        // method carries on and stores the callback. Otherwise initialization succeeds.
        if (supportedAdUnitIds.isEmpty()) {
            initializationCallback.onInitializationFailed(
                    "Sample SDK requires an Activity context to initialize");
        } else {
            initializationCallback.onInitializationSucceeded();
        }
        this.initializationCallback = initializationCallback;
    }

    @Override
    public void loadRewardedAd(
            MediationRewardedAdConfiguration configuration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mMediationAdLoadCallback) {

        this.mMediationAdLoadCallback = mMediationAdLoadCallback;
        // Bundle.getString returns null when the key is missing.
        String adUnitId = configuration.getServerParameters().getString(SAMPLE_AD_UNIT_KEY);

        // 请求广告
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(configuration.getContext(), adUnitId, adRequest,
                new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                // Kept before onSuccess, so the ad is in place before mediation learns of the
                // load.
                mRewardedAd = rewardedAd;
                // onSuccess registers this object as the loaded ad. The cast is needed because of
                // the raw field, and the callback it returns is the one showAd's listeners report
                // to.
                mediationRewardedAdCallback = (MediationRewardedAdCallback) XYCERewardVideo.this.mMediationAdLoadCallback.onSuccess(XYCERewardVideo.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Cleared so that a showAd after a failed load does nothing.
                mRewardedAd = null;
                XYCERewardVideo.this.mMediationAdLoadCallback.onFailure(loadAdError);
            }
        });
    }


    @Override
    public void showAd(Context context) {
        // Without a loaded ad nothing is shown and the callback is not told. The context is cast
        // to Activity for show, so it must be one.
        if (mRewardedAd != null) {
            // 设置是否播放回调
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    mediationRewardedAdCallback.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    mediationRewardedAdCallback.onAdFailedToShow(adError);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    mediationRewardedAdCallback.reportAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // The opening is reported together with the start of the video.
                    super.onAdShowedFullScreenContent();
                    mediationRewardedAdCallback.onAdOpened();
                    mediationRewardedAdCallback.onVideoStart();
                }
            });
            // 播放视频广告
            mRewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Completion is reported before the reward, and both are reported only when
                    // the user earns the reward.
                    mediationRewardedAdCallback.onVideoComplete();
                    mediationRewardedAdCallback.onUserEarnedReward(rewardItem);
                }
            });
        }
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // Both version methods report the same fixed triple.
        return new VersionInfo(19, 7, 0);
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(19, 7, 0);
    }
}
