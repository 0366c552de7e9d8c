/*
 * Static relay from SDK modules to the game engine. init fetches the GameEngineAdapter singleton
 * into a static field, and each other method passes its arguments unchanged to the adapter method
 * of the same name. Callers must run init first. None of the forwarders checks the field, so an
 * event raised before init throws NullPointerException. Events are grouped as ad lifecycle,
 * purchase, remote config, cloud storage, login, consent and ranking callbacks.
 */
package com.calrodex.gamesdk.BaseSdk;

public class CallbackManager {
    /**
     * Null until init runs. Typed as the interface, so the forwarders do not depend on the
     * concrete adapter.
     */
    private static IGameEngineAdapter engineAdapter;

    public static void init() {
        // Calling init again is harmless, because getInstance returns the same singleton each
        // time.
        engineAdapter =GameEngineAdapter.getInstance();
    }

    public static void onAdInitialized() {
        engineAdapter.onAdInitialized();
    }

    public static void onPaidEvent(double revenue, String currency, String adUnit, String networkName){
        // Argument order is revenue, currency, ad unit, network name, and the adapter takes the
        // same order. Because both identifiers are String, a swapped pair would compile and pass
        // unnoticed.
        engineAdapter.onPaidEvent(revenue,currency,adUnit,networkName);
    }

    // 激励广告相关事件
    public static void onRewardAdCanceled() {
        engineAdapter.onRewardAdCanceled();
    }

    public static void onRewardAdClicked(String adUnitId) {
        engineAdapter.onRewardAdClicked(adUnitId);
    }

    public static void onRewardAdImpression(String adUnitId) {
        engineAdapter.onRewardAdImpression(adUnitId);
    }

    public static void onRewardAdLoaded() {
        engineAdapter.onRewardAdLoaded();
    }

    public static void onRewardAdLoadFailed(int errorCode) {
        // Error codes pass through unchanged; this layer does no translation.
        engineAdapter.onRewardAdLoadFailed(errorCode);
    }

    public static void onRewardAdViewed() {
        engineAdapter.onRewardAdViewed();
    }

    // 开屏广告相关事件
    public static void onOpenAdClicked(String adUnitId) {
        engineAdapter.onOpenAdClicked(adUnitId);
    }

    public static void onOpenAdClosed() {
        engineAdapter.onOpenAdClosed();
    }

    public static void onOpenAdImpression(String adUnitId) {
        engineAdapter.onOpenAdImpression(adUnitId);
    }

    public static void onOpenAdLoaded() {
        engineAdapter.onOpenAdLoaded();
    }

    public static void onOpenAdLoadFailed(int errorCode) {
        engineAdapter.onOpenAdLoadFailed(errorCode);
    }

    // 横幅广告相关事件
    public static void onBannerAdClicked(String adUnitId) {
        engineAdapter.onBannerAdClicked(adUnitId);
    }

    public static void onBannerAdImpression(String adUnitId) {
        engineAdapter.onBannerAdImpression(adUnitId);
    }

    public static void onBannerAdLoaded() {
        engineAdapter.onBannerAdLoaded();
    }

    public static void onBannerAdLoadFailed(int errorCode) {
        engineAdapter.onBannerAdLoadFailed(errorCode);
    }

    public static void onBannerAdShown() {
        engineAdapter.onBannerAdShown();
    }

    // 全屏广告相关事件
    public static void onFullAdClicked(String adUnitId) {
        engineAdapter.onFullAdClicked(adUnitId);
    }

    public static void onFullAdClosed(int errorCode) {
        // Closing a full-screen ad carries an int errorCode, unlike onOpenAdClosed, which has
        // none.
        engineAdapter.onFullAdClosed(errorCode);
    }

    public static void onFullAdImpression(String adUnitId) {
        engineAdapter.onFullAdImpression(adUnitId);
    }

    public static void onFullAdLoaded() {
        engineAdapter.onFullAdLoaded();
    }

    public static void onFullAdLoadFailed() {
        // Full-screen load failure carries no error code, unlike the reward, open and banner load
        // failures.
        engineAdapter.onFullAdLoadFailed();
    }

    // 内购事件
    public static void onQueryProductDetailsSuccess() {
        engineAdapter.onQueryProductDetailsSuccess();
    }

    public static void onQueryProductDetailsFailed(int errorCode) {
        engineAdapter.onQueryProductDetailsFailed(errorCode);
    }

    public static void onHandlePurchaseSuccess(String productId) {
        engineAdapter.onHandlePurchaseSuccess(productId);
    }

    public static void onHandlePurchaseFailed(String productId, int errorCode) {
        engineAdapter.onHandlePurchaseFailed(productId, errorCode);
    }

    public static void onHandleConsumePurchaseSuccess(String productId) {
        engineAdapter.onHandleConsumePurchaseSuccess(productId);
    }

    public static void onHandleConsumePurchaseFailed(String productId, int errorCode) {
        engineAdapter.onHandleConsumePurchaseFailed(productId, errorCode);
    }

    public static void onHandleRestoreSuccess(String productId) {
        engineAdapter.onHandleRestoreSuccess(productId);
    }

    public static void onHandleRestoreFailed(String productId, int errorCode) {
        engineAdapter.onHandleRestoreFailed(productId, errorCode);
    }

    // 远程配置更新事件
    public static void onRemoteConfigLoaded() {
        engineAdapter.onRemoteConfigLoaded();
    }

    // 云存储事件
    public static void onPostUserData(boolean result, int errorCode) {
        // Cloud storage callbacks report success as result and a separate errorCode, and the
        // engine receives both together.
        engineAdapter.onPostUserData(result, errorCode);
    }

    public static void onGetUserData(boolean result, int errorCode) {
        engineAdapter.onGetUserData(result, errorCode);
    }

    public static void onDeleteUserData(boolean result, int errorCode) {
        engineAdapter.onDeleteUserData(result, errorCode);
    }

    public static void onGetEventStatus(boolean result, int errorCode, byte[] userData) {
        // The byte array reference goes to the adapter without a copy here, so the receiver sees
        // the caller's array.
        engineAdapter.onGetEventStatus(result, errorCode, userData);
    }

    public static void onLogined(String userId, int platformId, int errorCode) {
        // Login reports user id, platform id and error code in that order.
        engineAdapter.onLogined(userId, platformId, errorCode);
    }

    public static void onGDPRShowed(boolean result, int errorCode) {
        engineAdapter.onGDPRShowed(result, errorCode);
    }

    // 排行榜数据回调
    public static void onGetRankData(boolean result, int errorCode, byte[] userData) {
        // Ranking data arrives as raw bytes with a result flag and error code, in the same shape
        // as onGetEventStatus.
        engineAdapter.onGetRankData(result, errorCode, userData);
    }
}
