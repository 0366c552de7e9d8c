/*
 * Singleton bridge that turns each engine callback into a call on a matching static native method,
 * so Java events reach native code through JNI. Every override wraps its native call in a try
 * block that catches only UnsatisfiedLinkError and logs it under one fixed tag. An event fired
 * while no native binding exists is therefore dropped with a log line rather than crashing the
 * app. Any other throwable from native code still propagates. CallbackManager obtains the instance
 * through getInstance, and arguments are forwarded unchanged and in the same order.
 */
package com.calrodex.gamesdk.BaseSdk;

import android.util.Log;

public class GameEngineAdapter implements IGameEngineAdapter {
    /**
     * Private, so the holder's field is the only instance.
     */
    private GameEngineAdapter() {
    }

    /**
     * Lazily created: the JVM initializes InstanceHolder on its first use here. Class
     * initialization runs once under a lock, so concurrent first calls still see one instance.
     */
    public static GameEngineAdapter getInstance() {
        return GameEngineAdapter.InstanceHolder.instance;
    }

    @Override
    public void onPaidEvent(double revenue, String currency, String adUnitId, String networkName){
        try {
            // The native method is static, so no adapter instance is handed to native code; it
            // receives the class reference instead.
            onPaidEventNative(revenue,currency,adUnitId,networkName);
        } catch (UnsatisfiedLinkError e) {
            // The error is passed as the throwable argument, so its stack trace appears in logcat
            // with the message.
            Log.e("GameSDKCocosAdapter", "onPaidEventNative error", e);
        }
    }

    @Override
    public void onAdInitialized() {
        try {
            // If the native binding is missing, the JVM throws UnsatisfiedLinkError at this call,
            // and the catch below turns it into a log entry. In that case the engine never
            // receives the initialized signal.
            onAdInitializedNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onAdInitializedNative error", e);
        }
    }

    @Override
    public void onRewardAdCanceled() {
        try {
            onRewardAdCanceledNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onRewardAdCanceledNative error", e);
        }
    }

    @Override
    public void onRewardAdClicked(String adUnitId) {
        try {
            // adUnitId crosses JNI as a jstring; a null value arrives on the native side as a null
            // reference.
            onRewardAdClickedNative(adUnitId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onRewardAdClickedNative error", e);
        }
    }

    @Override
    public void onRewardAdImpression(String adUnitId) {
        try {
            onRewardAdImpressionNative(adUnitId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onRewardAdImpressionNative error", e);
        }
    }

    @Override
    public void onRewardAdLoaded() {
        try {
            onRewardAdLoadedNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onRewardAdLoadedNative error", e);
        }
    }

    @Override
    public void onRewardAdLoadFailed(int errorCode) {
        try {
            // The error code crosses as an int with no mapping, so a code of 3 here is 3 on the
            // native side.
            onRewardAdLoadFailedNative(errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onRewardAdLoadFailedNative error", e);
        }
    }

    @Override
    public void onRewardAdViewed() {
        try {
            // Unlike clicked and impression, the viewed event carries no ad unit id.
            onRewardAdViewedNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onRewardAdViewedNative error", e);
        }
    }

    // 开屏广告相关事件
    @Override
    public void onOpenAdClicked(String adUnitId) {
        try {
            onOpenAdClickedNative(adUnitId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onOpenAdClickedNative error", e);
        }
    }

    @Override
    public void onOpenAdClosed() {
        try {
            // Open ad close has no payload, unlike onFullAdClosed, which forwards an error code.
            onOpenAdClosedNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onOpenAdClosedNative error", e);
        }
    }

    @Override
    public void onOpenAdImpression(String adUnitId) {
        try {
            onOpenAdImpressionNative(adUnitId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onOpenAdImpressionNative error", e);
        }
    }

    @Override
    public void onOpenAdLoaded() {
        try {
            onOpenAdLoadedNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onOpenAdLoadedNative error", e);
        }
    }

    @Override
    public void onOpenAdLoadFailed(int errorCode) {
        try {
            // Each ad format has its own native entry point for load failure, so the engine can
            // tell formats apart by which function is invoked.
            onOpenAdLoadFailedNative(errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onOpenAdLoadFailedNative error", e);
        }
    }

    // 横幅广告相关事件
    @Override
    public void onBannerAdClicked(String adUnitId) {
        try {
            onBannerAdClickedNative(adUnitId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onBannerAdClickedNative error", e);
        }
    }

    @Override
    public void onBannerAdImpression(String adUnitId) {
        try {
            onBannerAdImpressionNative(adUnitId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onBannerAdImpressionNative error", e);
        }
    }

    @Override
    public void onBannerAdLoaded() {
        try {
            onBannerAdLoadedNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onBannerAdLoadedNative error", e);
        }
    }

    @Override
    public void onBannerAdLoadFailed(int errorCode) {
        try {
            onBannerAdLoadFailedNative(errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onBannerAdLoadFailedNative error", e);
        }
    }

    @Override
    public void onBannerAdShown() {
        try {
            // Kept apart from onBannerAdLoadedNative, so the native side receives shown and loaded
            // as separate calls.
            onBannerAdShownNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onBannerAdShownNative error", e);
        }

    }

    // 全屏广告相关事件
    @Override
    public void onFullAdClicked(String adUnitId) {
        try {
            onFullAdClickedNative(adUnitId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onFullAdClickedNative error", e);
        }
    }

    @Override
    public void onFullAdClosed(int errorCode) {
        try {
            // Forwards the int errorCode of a full-screen close unchanged.
            onFullAdClosedNative(errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onFullAdClosedNative error", e);
        }
    }

    @Override
    public void onFullAdImpression(String adUnitId) {
        try {
            onFullAdImpressionNative(adUnitId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onFullAdImpressionNative error", e);
        }

    }

    @Override
    public void onFullAdLoaded() {
        try {
            onFullAdLoadedNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onFullAdLoadedNative error", e);
        }
    }

    @Override
    public void onFullAdLoadFailed() {
        try {
            // There is no error code for this failure, so the engine learns only that loading
            // failed.
            onFullAdLoadFailedNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onFullAdLoadFailedNative error", e);
        }

    }

    // 内购相关事件
    @Override
    public void onQueryProductDetailsSuccess() {
        try {
            // Product query success carries no product data; the native side gets only the signal.
            onQueryProductDetailsSuccessNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onQueryProductDetailsSuccessNative error", e);
        }
    }

    @Override
    public void onQueryProductDetailsFailed(int errorCode) {
        try {
            onQueryProductDetailsFailedNative(errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onQueryProductDetailsFailedNative error", e);
        }
    }

    @Override
    public void onHandlePurchaseSuccess(String productId) {
        try {
            // Purchase, consume and restore each have a success and failure pair. Success passes
            // only productId, and failure adds an errorCode.
            onHandlePurchaseSuccessNative(productId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onHandlePurchaseSuccessNative error", e);
        }
    }

    @Override
    public void onHandlePurchaseFailed(String productId, int errorCode) {
        try {
            onHandlePurchaseFailedNative(productId, errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onHandlePurchaseFailedNative error", e);
        }
    }

    @Override
    public void onHandleConsumePurchaseSuccess(String productId) {
        try {
            onHandleConsumePurchaseSuccessNative(productId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onHandleConsumePurchaseSuccessNative error", e);
        }
    }

    @Override
    public void onHandleConsumePurchaseFailed(String productId, int errorCode) {
        try {
            onHandleConsumePurchaseFailedNative(productId, errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onHandleConsumePurchaseFailedNative error", e);
        }
    }

    @Override
    public void onHandleRestoreSuccess(String productId) {
        try {
            onHandleRestoreSuccessNative(productId);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onHandleRestoreSuccessNative error", e);
        }
    }

    @Override
    public void onHandleRestoreFailed(String productId, int errorCode) {
        try {
            onHandleRestoreFailedNative(productId, errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onHandleRestoreFailedNative error", e);
        }
    }

    // 远程配置更新事件
    @Override
    public void onRemoteConfigLoaded() {
        try {
            // Remote config load carries no payload across JNI.
            onRemoteConfigLoadedNative();
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onRemoteConfigLoadedNative error", e);
        }
    }

    // 云存储事件
    @Override
    public void onPostUserData(boolean result, int errorCode) {
        try {
            // The boolean result crosses JNI as a jboolean, and errorCode is forwarded even when
            // result is true.
            onPostUserDataNative(result, errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onPostUserDataNative error", e);
        }
    }

    @Override
    public void onGetUserData(boolean result, int errorCode) {
        try {
            onGetUserDataNative(result, errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onGetUserDataNative error", e);
        }
    }

    @Override
    public void onDeleteUserData(boolean result, int errorCode) {
        try {
            onDeleteUserDataNative(result, errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onDeleteUserDataNative error", e);
        }
    }

    @Override
    public void onGetEventStatus(boolean result, int errorCode, byte[] userData) {
        try {
            // The byte array is passed by reference as a jbyteArray that native code reads through
            // JNI array calls; a null array arrives as null.
            onGetEventStatusNative(result, errorCode, userData);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onGetEventStatusNative error", e);
        }
    }

    @Override
    public void onLogined(String userId, int platformId,int errorCode){
        try {
            // Forwards userId, platformId and errorCode in that order, matching the native
            // signature.
            onLoginedNative(userId, platformId,errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onLoginedNative error", e);
        }
    }

    @Override
    public void onGDPRShowed(boolean result,int errorCode){
        try {
            // Forwards the GDPR outcome as a result flag plus error code.
            onGDPRShowedNative(result,errorCode);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onGDPRShowedNative error", e);
        }
    }

    @Override
    public void onGetRankData(boolean result, int errorCode, byte[] userData) {
        try {
            // Rank data reuses the byte-array shape of onGetEventStatus; the bytes are not parsed
            // in Java.
            onGetRankDataNative(result, errorCode, userData);
        } catch (UnsatisfiedLinkError e) {
            Log.e("GameSDKCocosAdapter", "onGetRankDataNative error", e);
        }

    }

    /**
     * Holder idiom: the nested class is not initialized until getInstance first reads instance, so
     * construction is deferred without explicit locking.
     */
    private static final class InstanceHolder {
        static final GameEngineAdapter instance = new GameEngineAdapter();
    }

    /**
     * JNI binds these static natives to this class. The JVM resolves each body on its first call,
     * and a missing one raises UnsatisfiedLinkError, which the wrappers above catch.
     */
    private static native void onAdInitializedNative();

    /**
     * The double and String parameters map to jdouble and jstring in the native signature.
     */
    private static native void onPaidEventNative(double revenue, String currency, String adUnitId, String networkName);

    // 激励广告相关回调
    private static native void onRewardAdCanceledNative();
    private static native void onRewardAdClickedNative(String adUnitId);
    private static native void onRewardAdImpressionNative(String adUnitId);
    private static native void onRewardAdLoadedNative();
    /**
     * The int parameter maps to jint.
     */
    private static native void onRewardAdLoadFailedNative(int errorCode);
    private static native void onRewardAdViewedNative();

    // 开屏广告相关回调
    private static native void onOpenAdClickedNative(String adUnitId);
    private static native void onOpenAdClosedNative();
    private static native void onOpenAdImpressionNative(String adUnitId);
    private static native void onOpenAdLoadedNative();
    private static native void onOpenAdLoadFailedNative(int errorCode);

    // 横幅广告相关回调
    private static native void onBannerAdClickedNative(String adUnitId);
    private static native void onBannerAdImpressionNative(String adUnitId);
    private static native void onBannerAdLoadedNative();
    private static native void onBannerAdLoadFailedNative(int errorCode);
    private static native void onBannerAdShownNative();

    // 全屏广告相关回调

    private static native void onFullAdClickedNative(String adUnitId);
    private static native void onFullAdClosedNative(int errorCode);
    private static native void onFullAdImpressionNative(String adUnitId);
    private static native void onFullAdLoadedNative();
    private static native void onFullAdLoadFailedNative();

    // 内购相关回调
    private static native void onQueryProductDetailsSuccessNative();
    private static native void onQueryProductDetailsFailedNative(int errorCode);
    private static native void onHandlePurchaseSuccessNative(String productId);
    private static native void onHandlePurchaseFailedNative(String productId, int errorCode);
    private static native void onHandleConsumePurchaseSuccessNative(String productId);
    private static native void onHandleConsumePurchaseFailedNative(String productId, int errorCode);
    private static native void onHandleRestoreSuccessNative(String productId);
    private static native void onHandleRestoreFailedNative(String productId, int errorCode);

    // 远程配置更新回调
    private static native void onRemoteConfigLoadedNative();

    // 云存储回调
    private static native void onPostUserDataNative(boolean result, int errorCode);
    private static native void onGetUserDataNative(boolean result, int errorCode);
    private static native void onDeleteUserDataNative(boolean result, int errorCode);
    /**
     * byte[] maps to jbyteArray and boolean maps to jboolean.
     */
    private static native void onGetEventStatusNative(boolean result, int errorCode, byte[] userData);

    //登录回调
    private static native void onLoginedNative(String userId, int platformId, int errorCode);

    //GDPR设置回调
    private static native void onGDPRShowedNative(boolean result, int errorCode);

    //排行榜数据回调
    private static native void onGetRankDataNative(boolean result, int errorCode, byte[] userData);
}
