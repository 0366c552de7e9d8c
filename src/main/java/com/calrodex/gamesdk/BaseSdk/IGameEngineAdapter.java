/*
 * Contract for delivering SDK events to the game engine. CallbackManager calls these methods, and
 * GameEngineAdapter implements each one by passing the same arguments to native code. Methods are
 * grouped by ad format, purchase flow, cloud storage, login, consent and ranking. Each ad format
 * has load, load-failure, impression and click events.
 */
package com.calrodex.gamesdk.BaseSdk;

public interface IGameEngineAdapter {
    void onAdInitialized();

    /**
     * Revenue is a double amount with a separate currency code string.
     */
    void onPaidEvent(double revenue, String currency, String adUnitId, String networkName);

    // 激励广告相关事件
    void onRewardAdCanceled();
    void onRewardAdClicked(String adUnitId);
    void onRewardAdImpression(String adUnitId);
    void onRewardAdLoaded();
    void onRewardAdLoadFailed(int errorCode);
    void onRewardAdViewed();

    // 开屏广告相关事件
    void onOpenAdClicked(String adUnitId);
    void onOpenAdClosed();
    void onOpenAdImpression(String adUnitId);
    void onOpenAdLoaded();
    void onOpenAdLoadFailed(int errorCode);

    // 横幅广告相关事件
    void onBannerAdClicked(String adUnitId);
    void onBannerAdImpression(String adUnitId);
    void onBannerAdLoaded();
    void onBannerAdLoadFailed(int errorCode);
    void onBannerAdShown();

    // 全屏广告相关事件

    void onFullAdClicked(String adUnitId);
    /**
     * Full-screen close carries an error code, unlike onOpenAdClosed.
     */
    void onFullAdClosed(int errorCode);
    void onFullAdImpression(String adUnitId);
    void onFullAdLoaded();
    /**
     * This is the only failure callback in this interface that has no error code.
     */
    void onFullAdLoadFailed();

    // 内购相关事件
    void onQueryProductDetailsSuccess();
    void onQueryProductDetailsFailed(int errorCode);
    void onHandlePurchaseSuccess(String productId);
    void onHandlePurchaseFailed(String productId, int errorCode);
    void onHandleConsumePurchaseSuccess(String productId);
    void onHandleConsumePurchaseFailed(String productId, int errorCode);
    void onHandleRestoreSuccess(String productId);
    void onHandleRestoreFailed(String productId, int errorCode);

    // 远程配置更新事件
    void onRemoteConfigLoaded();

    // 云存储事件 result为true表示成功，false表示失败，errorCode为错误码
    void onPostUserData(boolean result, int errorCode);
    void onGetUserData(boolean result, int errorCode);
    void onDeleteUserData(boolean result, int errorCode);

    /**
     * Raw bytes arrive alongside result and errorCode, and interpreting them is left to the
     * implementation.
     */
    void onGetEventStatus(boolean result, int errorCode, byte[] userData);

    /**
     * Unlike the cloud storage callbacks, login carries no result flag, only userId, platformId
     * and errorCode.
     */
    void onLogined(String userId, int platformId, int errorCode);

    void onGDPRShowed(boolean result, int errorCode);

    void onGetRankData(boolean result, int errorCode, byte[] userData);
}
