/*
 * Loads and shows interstitial ads for a waterfall coordinated through WaterfallHelper. loadFullAd
 * takes an AdIdObject and a load handler UUID and starts the load on the UI thread. Each request
 * gets its own AdLoadCallback: on success it updates the helper's round state, attaches show and
 * paid-event listeners and queues a FullAdWrapper; on failure it either moves to the next unit or
 * ends the round and starts another. showFullAd shows a queued ad on the UI thread. init must
 * supply an activity first, or loads and shows are dropped with an error log.
 */
package com.calrodex.gamesdk.AdSdk;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.calrodex.gamesdk.AttrSdk.AttrSdk;
import com.calrodex.gamesdk.BaseSdk.BaseSdk;
import com.calrodex.gamesdk.BaseSdk.CallbackManager;
import com.calrodex.gamesdk.Firebase.FirebaseManager;
import com.calrodex.gamesdk.Firebase.TraceManager;
import com.calrodex.gamesdk.General.GeneralSdk;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class WaterfallFullAdLib {
    /**
     * Evaluated once when the class loads, so every log check here uses that fixed value.
     */
    private final static boolean showLog = BaseSdk.isNeedShowLog();
    /**
     * Also fixed at class load; it is attached to every per-request load trace.
     */
    private final static String totalMemory = String.valueOf(GeneralSdk.getTotalMemory());
    /**
     * Stays null until init; loadFullAd and showFullAd return early while it is null.
     */
    private Activity activity = null;
    /**
     * The ad currently being shown; the full-screen listener clears it on dismissal or show
     * failure.
     */
    private InterstitialAd interstitialAd = null;

    /**
     * One callback per load request. It carries the unit's priority, its index and the load
     * handler id passed to WaterfallHelper.cancelTimeoutHandler.
     */
    class AdLoadCallback extends InterstitialAdLoadCallback{
        /**
         * Copied from the AdIdObject by createLoadCallback, so the callback doesn't need the
         * AdIdObject later.
         */
        int priority;
        int index;
        UUID loadHandlerId;

        /**
         * Example: if the helper's maximum index is 4, only the callback with index 4 counts as
         * last in the round.
         */
        private boolean isLastInRound(){
            return this.index == WaterfallHelper.getInstance().getFullAdMaxIndex();
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            if (showLog) Log.d("AdSdk-WaterFall-Full", "Full Ad load Success. The Ad Index is " + this.index);
            // The last unit of a round skips cancelTimeoutHandler on success.
            if (!isLastInRound()){
                WaterfallHelper.getInstance().cancelTimeoutHandler(loadHandlerId);
            }
            stopLoadTrace("Success");
            stopRoundTrace("Success");
            WaterfallHelper.getInstance().setInLoadRound(false);
            WaterfallHelper.getInstance().setAdLoadedInRound(true);
            FirebaseManager.logAdEvent("ad_load_success", "Full");

            // An equal priority also wins. Example: highest level 2 and a unit with priority 3 and
            // index 5 set the level to 3 and the current index to 2.
            if (WaterfallHelper.getInstance().getHighestLevel() <= this.priority){
                WaterfallHelper.getInstance().setHighestLevel(priority);
                if (showLog) Log.d("AdSdk-WaterFall-Full", "onAdLoaded: Set index to " + (index - 3));
                WaterfallHelper.getInstance().setCurrentFullAdIndex(index - 3);
            }

            // Listeners are attached before the ad enters the queue, so the ad reports show and
            // revenue events whenever it is later shown.
            setListeners(interstitialAd);
            addToQueue(interstitialAd);
        }

        private void addToQueue(InterstitialAd interstitialAd){
            if (showLog) Log.d("AdSdk-WaterFall-Full", "Adding loaded Ad to queue. Index: " + this.index);
            FullAdWrapper fullAdWrapper = new FullAdWrapper(interstitialAd, this.index, this.priority, 1);
            WaterfallHelper.getInstance().addFullAdWrapper(fullAdWrapper);
        }

        private void setListeners(InterstitialAd interstitialAd){
            if (showLog) Log.d("AdSdk-WaterFall-Full", "Setting listeners for Interstitial Ad, Index: " + this.index);
            FullScreenListener fullScreenListener = new FullScreenListener();
            // The source name comes from the adapter that actually filled the request, not from
            // the unit id.
            fullScreenListener.adSourceName = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
            interstitialAd.setFullScreenContentCallback(fullScreenListener);

            PaidEventListener paidEventListener = new PaidEventListener();
            paidEventListener.adSourceName = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
            paidEventListener.adUnitId = interstitialAd.getAdUnitId();
            interstitialAd.setOnPaidEventListener(paidEventListener);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Logged without the showLog check, so load failures are always written.
            Log.e("AdSdk-WaterFall-Full", "Full Ad load failed: " + loadAdError.getMessage() + " Index: " + this.index + "The errorCode is: " + loadAdError.getCode());
            stopLoadTrace("Fail");
            // For a non-last unit, the next unit loads only when cancelTimeoutHandler returns
            // true. A false result ends this chain without loading more. The last unit ends the
            // round instead.
            if (!isLastInRound()){
                // The timeout cancel also decides whether this callback may advance the waterfall.
                if (WaterfallHelper.getInstance().cancelTimeoutHandler(loadHandlerId)) {
                    if (showLog) Log.d("AdSdk-WaterFall-Full", "Moving to the next Ad in sequence after failure.");
                    WaterfallHelper.getInstance().loadNextFullAd();
                }
            }else {
                handleRoundFailure(loadAdError);
            }

            // Sent for every failure, whether or not it ended the round.
            FirebaseManager.logAdFailEvent("ad_load_fail", "Full", loadAdError.getCode(), loadAdError.getMessage());

        }

        private void handleRoundFailure(LoadAdError loadAdError) {
            if (showLog) Log.d("AdSdk-WaterFall-Full", "Handling failure for last Ad in round, Error: " + loadAdError.getMessage());
            // The round trace is stopped only if it is still running, so the helper's round state
            // is reset even when the trace is missing.
            if (TraceManager.isTraceRunning("req_round_waterfall_fullad")){
                stopRoundTrace("Fail");
            }else {
                if (showLog) Log.d("AdSdk-WaterFall-Full", "onAdFailedToLoad: Round AD Load Trace is not found.");
            }

            // Resetting to index 0 makes the next round start from the first unit. The round is
            // marked as past its last entry before the next round is scheduled.
            WaterfallHelper.getInstance().setCurrentFullAdIndex(0);
            WaterfallHelper.getInstance().setInLoadRound(false);
            WaterfallHelper.getInstance().setLastAdLoaded(true);
            adjustWaitTime(loadAdError.getCode());
        }

        private void adjustWaitTime(int errorCode) {
            long waitTime ;
            // No fill resets the wait to zero; any other error adds 5000 ms. Example: a 10000 ms
            // wait becomes 15000 and is logged as 15 seconds.
            if (errorCode == AdRequest.ERROR_CODE_NO_FILL){
                waitTime = 0;
            }else {
                waitTime = WaterfallHelper.getInstance().getWaitTime() + 5000;
            }
            WaterfallHelper.getInstance().setWaitTime(waitTime);
            if (showLog) Log.d("AdSdk-WaterFall-Full", "Adjusted wait time to: " + (waitTime / 1000) + " seconds.");
            // The new round is requested only after the adjusted wait has been stored in the
            // helper.
            WaterfallHelper.getInstance().startLoadFullAdRound();
        }

        /**
         * Stops the per-request trace that startLoadTrace opened under the same name.
         */
        private void stopLoadTrace(String status){
            Map<String, String> attributes = new HashMap<>();
            attributes.put("loadStatus", status);
            TraceManager.stopTrace("req_waterfall_fullad", attributes);
            if (showLog) Log.d("AdSdk-WaterFall-Full", "Stopped Ad Load Trace with status: " + status);
        }

        private void stopRoundTrace(String status){
            Map<String, String> attributes = new HashMap<>();
            attributes.put("index", String.valueOf(this.index));
            attributes.put("adType", "Full");
            attributes.put("loadStatus", status);
            TraceManager.stopTrace("req_round_waterfall_fullad", attributes);
            if (showLog) Log.d("AdSdk-WaterFall-Full", "Stopped Round Ad Load Trace with status: " + status);
        }
    }

     /**
      * Static, so it holds no reference to the outer instance; the unit id and source name are
      * filled in when the ad loads.
      */
     static class PaidEventListener implements OnPaidEventListener{
        String adUnitId;
        String adSourceName;
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            // Example: 1500 micros give a revenue of 0.0015 in the reported currency.
            double adValueMicros = adValue.getValueMicros();
            double revenue = adValueMicros / 1_000_000;
            String adCurrencyCode = adValue.getCurrencyCode();
            if (showLog) Log.d("AdSdk-WaterFall-Full", String.format(Locale.getDefault(), "full onPaidEvent: %f %s", revenue, adCurrencyCode));
            logRevenue(revenue, adCurrencyCode);
        }

        private void logRevenue(double revenue, String currencyCode) {
            // A zero or negative value records an extra marker event, then is still reported like
            // any other value.
            if (revenue <= 0) {
                FirebaseManager.logNullParamEvent("adf_paid_0");
            }
            FirebaseManager.logAdRevenue("admob", adSourceName, "interstitial", adUnitId, revenue, currencyCode, "interstitial");
            AttrSdk.trackAdRevenue(adSourceName, adUnitId, "interstitial", "interstitial", revenue, currencyCode);
            CallbackManager.onPaidEvent(revenue, currencyCode, "interstitial", adSourceName);
        }
    }

    /**
     * An inner class, unlike PaidEventListener, so it can clear the outer interstitialAd field.
     */
    class FullScreenListener extends FullScreenContentCallback{
        String adSourceName;
        @Override
        public void onAdDismissedFullScreenContent() {
            // Closing after a normal show reports 0, while both show-failure paths report -1.
            CallbackManager.onFullAdClosed(0);
            interstitialAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.e("AdSdk-WaterFall-Full", "Full Ad failed to show: " + adError.getMessage());
            FirebaseManager.logAdFailEvent("ad_show_fail", "Full", adError.getCode(), adError.getMessage());
            CallbackManager.onFullAdClosed(-1);
            interstitialAd = null;
        }

        @Override
        public void onAdClicked() {
            CallbackManager.onFullAdClicked(adSourceName);
        }

        @Override
        public void onAdImpression() {
            CallbackManager.onFullAdImpression(adSourceName);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            FirebaseManager.logAdEvent("ad_show_success", "Full");
        }
    }

    /**
     * Private so that InstanceHolder's INSTANCE, created when getInstance first loads the holder
     * class, is the only instance.
     */
    private WaterfallFullAdLib(){

    }
    private static final class InstanceHolder {
        static final WaterfallFullAdLib INSTANCE = new WaterfallFullAdLib();
    }
    public static WaterfallFullAdLib getInstance(){
        return InstanceHolder.INSTANCE;
    }
    /**
     * Later calls replace the stored activity used for loads and shows.
     */
    public void init(Activity activity) {
        this.activity = activity;
        if (showLog) Log.d("AdSdk-WaterFall-Full", "WaterfallFullAdLib initialized.");
    }

    private AdLoadCallback createLoadCallback(AdIdObject adIdObject, UUID loadHandlerId){
        if (showLog) Log.d("AdSdk-WaterFall-Full", "Creating Ad Load Listener for Ad index: " + adIdObject.getIndex() + ", LoadHandlerID: " + loadHandlerId);
        AdLoadCallback adLoadCallback = new AdLoadCallback();
        adLoadCallback.priority = adIdObject.getPriority();
        adLoadCallback.index = adIdObject.getIndex();
        adLoadCallback.loadHandlerId = loadHandlerId;
        return adLoadCallback;
    }

    /**
     * Without an activity the request is dropped: no load starts, no callback runs and the handler
     * id is never cancelled from here.
     */
    protected void loadFullAd(AdIdObject adIdObject, UUID loadHandlerId) {
        if (activity == null){
            Log.e("AdSdk-WaterFall-Full", "loadFullAd: WaterFallFullAdLib is not initialized.");
            return;
        }
        activity.runOnUiThread(() -> {
            startLoad(adIdObject, loadHandlerId);
        });
    }

    /**
     * The load trace starts before InterstitialAd.load, so the callback's stopLoadTrace always has
     * a trace to stop.
     */
    private void startLoad(AdIdObject adIdObject, UUID loadHandlerId) {
        if (showLog) Log.d("AdSdk-WaterFall-Full", "Starting to load Full Ad. Ad index: " + adIdObject.getIndex() + ", LoadHandlerID: " + loadHandlerId);
        FirebaseManager.logAdEvent("ad_load_start", "Full");
        AdRequest adRequest = new AdRequest.Builder().build();
        AdLoadCallback adLoadCallback = createLoadCallback(adIdObject, loadHandlerId);
        startLoadTrace(adIdObject);
        InterstitialAd.load(this.activity, adIdObject.getAdId(), adRequest, adLoadCallback);
    }

    private void startLoadTrace(AdIdObject adIdObject){
        if (showLog) Log.d("AdSdk-WaterFall-Full", "Starting Ad Load Trace for Ad index: " + adIdObject.getIndex());
        Map<String, String> attributes = new HashMap<>();
        attributes.put("adType", "Full");
        attributes.put("index", String.valueOf(adIdObject.getIndex()));
        attributes.put("totalMemory", WaterfallFullAdLib.totalMemory);
        TraceManager.startTrace("req_waterfall_fullad", attributes);
    }

    /**
     * Like loadFullAd, this does nothing but log an error until init has run.
     */
    protected void showFullAd(FullAdWrapper queueAd) {
        if (activity == null){
            Log.e("AdSdk-WaterFall-Full", "showFullAd: WaterFallFullAdLib is not initialized.");
            return;
        }
        activity.runOnUiThread(() -> {
            showOnUiThread(queueAd);
        });
    }

    private void showOnUiThread(FullAdWrapper queueAd){

        showQueuedAd(queueAd);
    }

    /**
     * Any exception from getting or showing the ad is reported as a show failure and a close with
     * -1, matching onAdFailedToShowFullScreenContent.
     */
    private void showQueuedAd(FullAdWrapper queueAd){
        FirebaseManager.logAdEvent("ad_show_start", "Full");
        if (showLog) Log.d("AdSdk-WaterFall-Full", "Attempting to show Full Ad with index: " + queueAd.getIndex());
        try{
            this.interstitialAd = queueAd.getInterstitialAd();
            this.interstitialAd.show(activity);
        }catch (Exception e){
            Log.e("AdSdk-WaterFall-Full", "Failed to show full ad: " + e.getMessage());
            FirebaseManager.logAdFailEvent("ad_show_fail", "Full", -1, e.getMessage());
            CallbackManager.onFullAdClosed(-1);
        }
    }

}
