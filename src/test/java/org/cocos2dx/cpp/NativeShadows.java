/*
 * Stands in for native methods, which cannot be loaded under Robolectric. Each @Implementation
 * method takes the place of the method with the same name and parameter types in the class its
 * @Implements names. Each one formats its call as "Class.method(arg, arg)" and appends it to one
 * static list, where tests and GameHost read and clear it. A byte array argument is written as its
 * length.
 */
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's native side, for GameHost and the tests: a shadow of every native method of the
 * project records the call as "Class.method(arg, arg)", a byte array as its length.
 */
public class NativeShadows {
    /**
     * Static and shared by every shadow class here; record only ever adds to it, so a reader must
     * clear it before it acts, or earlier calls stay mixed in.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Builds the text from the given name and arguments: record("X.m", true, 3, new byte[5]) gives
     * "X.m(true, 3, 5)", and record("X.m") gives "X.m()".
     */
    static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            // A byte array's own toString would print an identity hash, so its length is printed
            // instead; a null is not an instance of byte[] and prints as "null".
            Object arg = args[i] instanceof byte[] ? ((byte[]) args[i]).length : args[i];
            // The ", " separator goes only before the second and later arguments.
            call.append(i > 0 ? ", " : "").append(arg);
        }
        calls.add(call.append(')').toString());
    }


    /**
     * Each method here has a native method's name and parameter types in GameEngineAdapter, which
     * is how Robolectric matches it, and each records its name prefixed with "GameEngineAdapter.".
     * A method whose signature no longer matches would not be replaced.
     */
    @Implements(com.calrodex.gamesdk.BaseSdk.GameEngineAdapter.class)
    public static class GameEngineAdapterShadow {
        @Implementation protected static void onAdInitializedNative() { record("GameEngineAdapter.onAdInitializedNative"); }
        /**
         * A double prints through its toString, so 0.25 shows as "0.25" and the strings print as
         * they are: AppActivityTest expects "(0.25, USD, unit-7, AdMob)".
         */
        @Implementation protected static void onPaidEventNative(double revenue, String currency, String adUnitId, String networkName) { record("GameEngineAdapter.onPaidEventNative", revenue, currency, adUnitId, networkName); }
        @Implementation protected static void onRewardAdCanceledNative() { record("GameEngineAdapter.onRewardAdCanceledNative"); }
        @Implementation protected static void onRewardAdClickedNative(String adUnitId) { record("GameEngineAdapter.onRewardAdClickedNative", adUnitId); }
        @Implementation protected static void onRewardAdImpressionNative(String adUnitId) { record("GameEngineAdapter.onRewardAdImpressionNative", adUnitId); }
        @Implementation protected static void onRewardAdLoadedNative() { record("GameEngineAdapter.onRewardAdLoadedNative"); }
        @Implementation protected static void onRewardAdLoadFailedNative(int errorCode) { record("GameEngineAdapter.onRewardAdLoadFailedNative", errorCode); }
        @Implementation protected static void onRewardAdViewedNative() { record("GameEngineAdapter.onRewardAdViewedNative"); }
        @Implementation protected static void onOpenAdClickedNative(String adUnitId) { record("GameEngineAdapter.onOpenAdClickedNative", adUnitId); }
        @Implementation protected static void onOpenAdClosedNative() { record("GameEngineAdapter.onOpenAdClosedNative"); }
        @Implementation protected static void onOpenAdImpressionNative(String adUnitId) { record("GameEngineAdapter.onOpenAdImpressionNative", adUnitId); }
        @Implementation protected static void onOpenAdLoadedNative() { record("GameEngineAdapter.onOpenAdLoadedNative"); }
        @Implementation protected static void onOpenAdLoadFailedNative(int errorCode) { record("GameEngineAdapter.onOpenAdLoadFailedNative", errorCode); }
        @Implementation protected static void onBannerAdClickedNative(String adUnitId) { record("GameEngineAdapter.onBannerAdClickedNative", adUnitId); }
        @Implementation protected static void onBannerAdImpressionNative(String adUnitId) { record("GameEngineAdapter.onBannerAdImpressionNative", adUnitId); }
        @Implementation protected static void onBannerAdLoadedNative() { record("GameEngineAdapter.onBannerAdLoadedNative"); }
        @Implementation protected static void onBannerAdLoadFailedNative(int errorCode) { record("GameEngineAdapter.onBannerAdLoadFailedNative", errorCode); }
        @Implementation protected static void onBannerAdShownNative() { record("GameEngineAdapter.onBannerAdShownNative"); }
        @Implementation protected static void onFullAdClickedNative(String adUnitId) { record("GameEngineAdapter.onFullAdClickedNative", adUnitId); }
        /**
         * The int prints as it is, negative values included; AppActivityTest expects
         * "onFullAdClosedNative(-1)".
         */
        @Implementation protected static void onFullAdClosedNative(int errorCode) { record("GameEngineAdapter.onFullAdClosedNative", errorCode); }
        @Implementation protected static void onFullAdImpressionNative(String adUnitId) { record("GameEngineAdapter.onFullAdImpressionNative", adUnitId); }
        @Implementation protected static void onFullAdLoadedNative() { record("GameEngineAdapter.onFullAdLoadedNative"); }
        /**
         * Unlike the other load-failed callbacks, this one takes no error code, so its line is
         * "onFullAdLoadFailedNative()".
         */
        @Implementation protected static void onFullAdLoadFailedNative() { record("GameEngineAdapter.onFullAdLoadFailedNative"); }
        @Implementation protected static void onQueryProductDetailsSuccessNative() { record("GameEngineAdapter.onQueryProductDetailsSuccessNative"); }
        @Implementation protected static void onQueryProductDetailsFailedNative(int errorCode) { record("GameEngineAdapter.onQueryProductDetailsFailedNative", errorCode); }
        @Implementation protected static void onHandlePurchaseSuccessNative(String productId) { record("GameEngineAdapter.onHandlePurchaseSuccessNative", productId); }
        @Implementation protected static void onHandlePurchaseFailedNative(String productId, int errorCode) { record("GameEngineAdapter.onHandlePurchaseFailedNative", productId, errorCode); }
        @Implementation protected static void onHandleConsumePurchaseSuccessNative(String productId) { record("GameEngineAdapter.onHandleConsumePurchaseSuccessNative", productId); }
        @Implementation protected static void onHandleConsumePurchaseFailedNative(String productId, int errorCode) { record("GameEngineAdapter.onHandleConsumePurchaseFailedNative", productId, errorCode); }
        @Implementation protected static void onHandleRestoreSuccessNative(String productId) { record("GameEngineAdapter.onHandleRestoreSuccessNative", productId); }
        @Implementation protected static void onHandleRestoreFailedNative(String productId, int errorCode) { record("GameEngineAdapter.onHandleRestoreFailedNative", productId, errorCode); }
        @Implementation protected static void onRemoteConfigLoadedNative() { record("GameEngineAdapter.onRemoteConfigLoadedNative"); }
        /**
         * A boolean prints as "true" or "false" ahead of the code, for example
         * "onPostUserDataNative(true, 0)".
         */
        @Implementation protected static void onPostUserDataNative(boolean result, int errorCode) { record("GameEngineAdapter.onPostUserDataNative", result, errorCode); }
        @Implementation protected static void onGetUserDataNative(boolean result, int errorCode) { record("GameEngineAdapter.onGetUserDataNative", result, errorCode); }
        @Implementation protected static void onDeleteUserDataNative(boolean result, int errorCode) { record("GameEngineAdapter.onDeleteUserDataNative", result, errorCode); }
        /**
         * The user data is recorded only as its length, so "(true, 0, 128)" means a 128-byte
         * array; its contents are not recorded.
         */
        @Implementation protected static void onGetEventStatusNative(boolean result, int errorCode, byte[] userData) { record("GameEngineAdapter.onGetEventStatusNative", result, errorCode, userData); }
        @Implementation protected static void onLoginedNative(String userId, int platformId, int errorCode) { record("GameEngineAdapter.onLoginedNative", userId, platformId, errorCode); }
        @Implementation protected static void onGDPRShowedNative(boolean result, int errorCode) { record("GameEngineAdapter.onGDPRShowedNative", result, errorCode); }
        /**
         * Like the event status callback, the rank data array appears only as its length.
         */
        @Implementation protected static void onGetRankDataNative(boolean result, int errorCode, byte[] userData) { record("GameEngineAdapter.onGetRankDataNative", result, errorCode, userData); }
    }

    /**
     * AdsJniHelperTest reads the lines these methods record. The ad place, or network, is passed
     * as a string, for example "onInterstitialAdsShowed(AdMob)".
     */
    @Implements(org.cocos2dx.cpp.ads.AdsJniHelper.class)
    public static class AdsJniHelperShadow {
        @Implementation protected static void onRewardAdsChangeState() { record("AdsJniHelper.onRewardAdsChangeState"); }
        @Implementation protected static void onInterstitialAdsShowed(String place) { record("AdsJniHelper.onInterstitialAdsShowed", place); }
        @Implementation protected static void onRewardAdsShowed(String place) { record("AdsJniHelper.onRewardAdsShowed", place); }
        @Implementation protected static void onAdsClicked(String place) { record("AdsJniHelper.onAdsClicked", place); }
        /**
         * The code comes before the message; after initAds, AdsJniHelperTest expects "(0, ok)".
         */
        @Implementation protected static void onInitAdsCompleted(int err_code, String err_msg) { record("AdsJniHelper.onInitAdsCompleted", err_code, err_msg); }
        /**
         * Both close callbacks put the reward or result code first and the place second, for
         * example "(0, close_full)" or "(1, not_ready)".
         */
        @Implementation protected static void onInterstitialAdsClosed(int reward, String place) { record("AdsJniHelper.onInterstitialAdsClosed", reward, place); }
        @Implementation protected static void onRewardAdsClosed(int reward, String place) { record("AdsJniHelper.onRewardAdsClosed", reward, place); }
        @Implementation protected static void onBannerAdsShowed() { record("AdsJniHelper.onBannerAdsShowed"); }
    }

    /**
     * Each billing callback records a result code followed by a message, in that order.
     */
    @Implements(org.cocos2dx.cpp.billing.BillingJniHelper.class)
    public static class BillingJniHelperShadow {
        @Implementation protected static void onInitResult(int code, String msg) { record("BillingJniHelper.onInitResult", code, msg); }
        @Implementation protected static void onPurchaseResult(int code, String msg) { record("BillingJniHelper.onPurchaseResult", code, msg); }
        @Implementation protected static void onConsumeResult(int code,String msg) { record("BillingJniHelper.onConsumeResult", code, msg); }
        @Implementation protected static void onUpdateSubscribeStatus(int code,String msg) { record("BillingJniHelper.onUpdateSubscribeStatus", code, msg); }
    }

    /**
     * Login status is recorded as the return code followed by the message.
     */
    @Implements(org.cocos2dx.cpp.facebook.FacebookJniHelper.class)
    public static class FacebookJniHelperShadow {
        @Implementation protected static void onUpdateLoginStatus(int ret, String msg) { record("FacebookJniHelper.onUpdateLoginStatus", ret, msg); }
    }
}
