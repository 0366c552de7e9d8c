/*
 * Loads native ads for the waterfall and shows them full screen over the Activity's window. init
 * stores the Activity and the window root as the container; loadNativeAd and showNativeAd post
 * their work to the UI thread. Each load builds an AdLoader whose success and failure listeners
 * carry the entry's index, priority and load UUID. Those listeners drive WaterfallHelper: they end
 * the round, move to the next entry, adjust the wait time and queue the loaded ad. A shown ad gets
 * a 5-second countdown before its close button appears, and paid events go to analytics and the
 * game's callbacks.
 */
package com.calrodex.gamesdk.AdSdk;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.calrodex.gamesdk.AttrSdk.AttrSdk;
import com.calrodex.gamesdk.BaseSdk.BaseSdk;
import com.calrodex.gamesdk.BaseSdk.CallbackManager;
import com.calrodex.gamesdk.Firebase.FirebaseManager;
import com.calrodex.gamesdk.Firebase.TraceManager;
import com.calrodex.gamesdk.General.GeneralSdk;
import com.calrodex.gamesdk.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 聚合原生广告加载及管理库
 *
 */
public class WaterfallNativeAdLib {
    private static final String totalMemory = String.valueOf(GeneralSdk.getTotalMemory()); // 内存大小
    private static final boolean showLog = BaseSdk.isNeedShowLog(); // 调试开关
    /**
     * Both are set only by init; loadNativeAd and showNativeAd refuse to run while activity is
     * null.
     */
    private Activity activity = null; // Activity
    private FrameLayout adContainer = null; // 广告容器

    /**
     * 私有构造函数
     */
    private WaterfallNativeAdLib() {
    }

    /**
     * 获取WaterfallNativeAdLib的单例实例
     *
     * @return WaterfallNativeAdLib 实例
     */
    public static WaterfallNativeAdLib getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 创建并返回 NativeAdLoadFailListener 实例
     *
     * @param adIdObject    包含广告信息的对象
     * @param loadHandlerId 当前处理的广告加载任务的 UUID
     * @return NativeAdLoadFailListener 实例
     */
    private NativeAdLoadFailListener createLoadFailListener(AdIdObject adIdObject, UUID loadHandlerId) {
        // The failure listener needs only what it passes back to WaterfallHelper: the index, the
        // level and the UUID.
        if (showLog)
            Log.d("AdSdk-WaterFall-Native", "Creating Ad Load Fail Listener for Ad index: " + adIdObject.getIndex() + ", LoadHandlerID: " + loadHandlerId);
        NativeAdLoadFailListener listener = new NativeAdLoadFailListener();
        listener.adLevel = adIdObject.getPriority();
        listener.index = adIdObject.getIndex();
        listener.loadHandlerId = loadHandlerId;
        return listener;
    }

    /**
     * 创建并返回 NativeAdLoadSuccessListener 实例
     *
     * @param adIdObject    包含广告信息的对象
     * @param loadHandlerId 当前处理的广告加载任务的 UUID
     * @return NativeAdLoadSuccessListener 实例
     */
    private NativeAdLoadSuccessListener createLoadSuccessListener(AdIdObject adIdObject, UUID loadHandlerId) {
        // Also carries the ad unit id, which the success listener hands on to the paid-event
        // listener.
        if (showLog)
            Log.d("AdSdk-WaterFall-Native", "Creating Ad Load Success Listener for Ad index: " + adIdObject.getIndex() + ", LoadHandlerID: " + loadHandlerId);
        NativeAdLoadSuccessListener listener = new NativeAdLoadSuccessListener();
        listener.adLevel = adIdObject.getPriority();
        listener.index = adIdObject.getIndex();
        listener.adUnitId = adIdObject.getAdId();
        listener.loadHandlerId = loadHandlerId;
        return listener;
    }

    /**
     * 内部方法：加载原生广告
     */
    private void loadNativeAdInternal(AdIdObject adIdObject, UUID loadHandlerId) {
        if (showLog)
            Log.d("AdSdk-WaterFall-Native", "Starting to load Native Ad. Ad index: " + adIdObject.getIndex() + ", LoadHandlerID: " + loadHandlerId);
        FirebaseManager.logAdEvent("ad_load_start", "Native");

        NativeAdLoadSuccessListener loadSuccessListener =
                createLoadSuccessListener(adIdObject, loadHandlerId);

        NativeAdLoadFailListener loadFailListener =
                createLoadFailListener(adIdObject, loadHandlerId);

        // The builder pairs both listeners with this single request; NativeAdOptions is left at
        // its defaults.
        AdLoader adLoader = new AdLoader.Builder(activity, adIdObject.getAdId())
                .forNativeAd(loadSuccessListener)
                .withAdListener(loadFailListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // The per-ad trace starts just before loadAd, and exactly one of the two listeners stops
        // it.
        startAdLoadTrace(adIdObject);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void closeNativeAd(NativeAd nativeAd, View adView) {
        if (showLog)
            Log.d("AdSdk-WaterFall-Native", "onClickCloseBtn: Native Ad Closed.");
        // destroy() is called before the view is removed. Close code 0 marks a shown ad closed by
        // the user, unlike the -1 WaterfallHelper sends when nothing is shown.
        nativeAd.destroy();
        adContainer.removeView(adView);
        notifyFullAdClosed(0);
    }

    /**
     * 内部方法：显示原生广告
     */
    private void showNativeAdInternal(FullAdWrapper wrapper) {
        if (showLog)
            Log.d("AdSdk-WaterFall-Native", "Attempting to show Native Ad with index: " + wrapper.getIndex());
        FirebaseManager.logAdEvent("ad_show_start", "Native");

        // The layout is inflated and already added to the window root before the close button,
        // timer and ad are bound to it.
        View adView = inflateNativeAdView(); // 加载广告XML并获取视图
        NativeAd nativeAd = wrapper.getNativeAd(); // 获取原生广告对象

        // The close button starts hidden and only the countdown reveals it, so the ad stays up for
        // at least 5 seconds.
        bindCloseButton(adView, nativeAd); // 绑定关闭按钮事件
        startCloseCountdown(adView); // 开启关闭按钮倒计时
        // The ad is bound to the template last, after the controls around it are set up.
        TemplateView template = adView.findViewById(R.id.template_view);
        template.setNativeAd(nativeAd);
    }

    private void bindCloseButton(View adView, NativeAd nativeAd) {
        View closeButton = adView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(view -> onClickCloseBtn(nativeAd, adView, view));
        closeButton.setVisibility(View.GONE); // 初始隐藏关闭按钮
    }

    /**
     * 加载广告布局并返回视图
     *
     * @return 加载的广告视图
     */
    private View inflateNativeAdView() {
        // Inflated with attachToRoot set to false and then added explicitly, so the returned view
        // is the ad layout itself rather than the container.
        View adView = activity.getLayoutInflater().inflate(R.layout.gnt_native_medium_view, adContainer, false);
        adContainer.addView(adView);
        // Any tap on the ad layout reports a click to the game with an empty string argument.
        adView.setOnClickListener(view -> onClickAdView(adView));
        return adView;
    }

    /**
     * 启动广告加载追踪
     *
     * @param adIdObject 包含广告信息的对象
     */
    private void startAdLoadTrace(AdIdObject adIdObject) {
        if (showLog)
            Log.d("AdSdk-WaterFall-Native", "Starting Ad Load Trace for Ad index: " + adIdObject.getIndex());
        // Uses the same trace name as the stop calls in both listeners, which end it with a
        // loadStatus of Fail or Success.
        Map<String, String> trackVariables = new HashMap<>();
        trackVariables.put("adType", "Native");
        trackVariables.put("index", String.valueOf(adIdObject.getIndex()));
        trackVariables.put("totalMemory", totalMemory);

        TraceManager.startTrace("req_waterfall_fullad", trackVariables);
    }

    /**
     * 开始倒计时功能，显示剩余时间并在结束时显示关闭按钮
     *
     * @param adView 当前广告视图
     */
    private void startCloseCountdown(View adView) {
        TextView timerTextView = adView.findViewById(R.id.text_time);
        // The text is set right away so "5s" shows before the first tick.
        updateCountdownText(timerTextView, 5000);

        // Ticks every second over 5 seconds; time / 1000 truncates, so 4999 ms shows as "4s".
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownText(timerTextView, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // When the timer finishes, its text hides and the close button that
                // bindCloseButton hid becomes visible.
                timerTextView.setVisibility(View.GONE);
                adView.findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * 初始化广告库，设置当前Activity和广告容器。
     *
     * @param activity 当前活动
     */
    protected void init(Activity activity) {
        this.activity = activity;
        Window window = activity.getWindow();
        View rootView = window.getDecorView().getRootView();
        // An Android window's decor view is a FrameLayout, which lets this cast succeed; ads are
        // added on top of the whole window content.
        adContainer = (FrameLayout) rootView;
        if (showLog)
            Log.d("AdSdk-WaterFall-Native", "WaterfallNativeAdLib initialized.");
    }

    /**
     * 加载原生广告
     *
     * @param adIdObject    包含广告信息的对象
     * @param loadHandlerId 当前处理的广告加载任务的 UUID
     */
    protected void loadNativeAd(final AdIdObject adIdObject, final UUID loadHandlerId) {
        if (activity == null) {
            Log.e("AdSdk-WaterFall-Native", "loadNativeAd: WaterFallNativeAdLib is not initialized.");
            return;
        }

        // The load is posted to the Activity's UI thread, whichever thread WaterfallHelper calls
        // from.
        activity.runOnUiThread(() -> loadNativeAdInternal(adIdObject, loadHandlerId));
    }

    /**
     * 显示原生广告
     *
     * @param wrapper 包含原生广告的 FullAdWrapper
     */
    protected void showNativeAd(final FullAdWrapper wrapper) {
        if (activity == null) {
            Log.e("AdSdk-WaterFall-Native", "showNativeAd: WaterfallNativeAdLib is not initialized.");
            return;
        }

        activity.runOnUiThread(() -> showNativeAdInternal(wrapper));
    }

    /**
     * 处理点击关闭按钮事件，切换回主线程关闭广告。
     *
     * @param nativeAd Nativead
     * @param adView   广告视图
     */
    private void onClickCloseBtn(NativeAd nativeAd, View adView, View v) {
        // runOnUiThread runs the action at once when already on the UI thread, as this click
        // handler is, so the ad closes within the click.
        activity.runOnUiThread(() -> closeNativeAd(nativeAd, adView));
    }

    private void onClickAdView(View v) {
        notifyFullAdClicked();
    }

    private void notifyFullAdClicked() {
        CallbackManager.onFullAdClicked("");
    }

    private void notifyFullAdClosed(int errorCode) {
        CallbackManager.onFullAdClosed(errorCode);
    }

    private void updateCountdownText(TextView tv, long time) {
        // Shows whole seconds only, e.g. 2500 ms formats as "2s"; Locale.ENGLISH keeps the digits
        // ASCII.
        String countDownText = String.format(Locale.ENGLISH, "%ds", time / 1000);
        tv.setText(countDownText);
    }

    /**
     * 静态内部类用于持有WaterfallNativeAdLib实例
     */
    private static final class InstanceHolder {
        static final WaterfallNativeAdLib instance = new WaterfallNativeAdLib();
    }

    /**
     * 广告加载失败回调类
     */
    static class NativeAdLoadFailListener extends AdListener {
        UUID loadHandlerId;
        int index;
        int adLevel;

        /**
         * 判断当前广告索引是否为最大索引
         *
         * @return true: 当前广告是最后一个；false: 否
         */
        private boolean isLastInRound() {
            // Compared against the current fullAdMaxIndex, the same value loadNextFullAd uses to
            // flag the last entry.
            return index == WaterfallHelper.getInstance().getFullAdMaxIndex();
        }

        /**
         * 广告加载失败回调
         *
         * @param loadAdError 广告加载失败的错误对象
         */
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            if (showLog)
                Log.e("AdSdk-WaterFall-Native", "Native Ad load failed: " + loadAdError.getMessage() + " The Ad Index is " + index + " The errorCode is: " + loadAdError.getCode());
            stopAdLoadTrace();

            // A failure that is not the last advances the chain at once only if its UUID is still
            // current. A stale failure that arrives after the 4-second timeout has already moved
            // on is ignored, so no entry is skipped.
            if (!isLastInRound()) {
                if (WaterfallHelper.getInstance().cancelTimeoutHandler(loadHandlerId)) {
                    if (showLog)
                        Log.d("AdSdk-WaterFall-Native", "Moving to the next Ad in sequence after failure.");
                    WaterfallHelper.getInstance().loadNextFullAd();
                }
            } else {
                handleLastAdFailure(loadAdError);
            }

            // The failure event is logged on both paths, after the waterfall has been moved on.
            FirebaseManager.logAdFailEvent("ad_load_fail", "Native", loadAdError.getCode(), loadAdError.getMessage());
        }

        /**
         * 处理当前轮次最后一个广告加载失败的情况，进行延迟加载同时为下一轮加载做准备。
         *
         * @param loadAdError 广告加载失败的错误对象
         */
        private void handleLastAdFailure(LoadAdError loadAdError) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Native", "Handling failure for last Ad in round, Error: " + loadAdError.getMessage());
            // Checks first so that a round trace that is not running is not stopped.
            if (TraceManager.isTraceRunning("req_round_waterfall_fullad")) {
                stopRoundLoadTrace();
            } else if (showLog) {
                Log.d("AdSdk-WaterFall-Native", "onAdFailedToLoad: Round AD Load Trace is not found.");
            }

            // Returning to index 0, closing the round and keeping lastAdLoaded set leave the
            // helper ready for adjustWaitTime to open the next round from the start of the list.
            WaterfallHelper.getInstance().setCurrentFullAdIndex(0);
            WaterfallHelper.getInstance().setInLoadRound(false);
            WaterfallHelper.getInstance().setLastAdLoaded(true);
            adjustWaitTime(loadAdError.getCode());
        }

        /**
         * 根据错误代码调整等待时间以进行下一次加载尝试。
         *
         * @param errorCode 错误代码
         */
        private void adjustWaitTime(int errorCode) {
            // Each call adds 5 s to the previous wait: 0, 5000, 10000, 15000, then it stays at
            // 15000 because setWaitTime caps it. No fill (error code 3) sets it to 0, so the next
            // round starts without delay.
            long waitTime = 5000 + WaterfallHelper.getInstance().getWaitTime();
            // 错误码为 3 时不等待，其余情况等待时间累加 5 秒
            if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                waitTime = 0;
            }

            WaterfallHelper.getInstance().setWaitTime(waitTime);
            if (showLog)
                Log.d("AdSdk-WaterFall-Native", "Adjusted wait time to: " + waitTime);

            // inLoadRound was cleared just before, so this call opens a new round that begins
            // after the adjusted wait.
            WaterfallHelper.getInstance().startLoadFullAdRound();
        }

        /**
         * 停止单个广告加载的追踪
         */
        private void stopAdLoadTrace() {
            Map<String, String> trackVariables = new HashMap<>();
            trackVariables.put("loadStatus", "Fail");
            TraceManager.stopTrace("req_waterfall_fullad", trackVariables);
            if (showLog)
                Log.d("AdSdk-WaterFall-Native", "Stopped Ad Load Trace with status: Fail");
        }

        /**
         * 停止广告加载轮次的追踪
         */
        private void stopRoundLoadTrace() {
            Map<String, String> trackVariables = new HashMap<>();
            // The round trace records which index ended the round.
            trackVariables.put("index", String.valueOf(index));
            trackVariables.put("adType", "Native");
            trackVariables.put("loadStatus", "Fail");
            TraceManager.stopTrace("req_round_waterfall_fullad", trackVariables);
            if (showLog)
                Log.d("AdSdk-WaterFall-Native", "Stopped Round Ad Load Trace with status: Fail");
        }
    }

    /**
     * 广告加载成功回调类
     */
    static class NativeAdLoadSuccessListener implements NativeAd.OnNativeAdLoadedListener {
        /**
         * Filled by createLoadSuccessListener; adUnitId is passed on to the paid-event listener.
         */
        UUID loadHandlerId;
        String adUnitId;
        int index;
        int adLevel;

        private boolean isLastInRound() {
            return index == WaterfallHelper.getInstance().getFullAdMaxIndex();
        }

        @Override
        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Native", "Full Ad load Success. The Ad Index is " + index);
            // The last entry has no pending timeout, so only earlier entries cancel one. The
            // result of cancelTimeoutHandler is not used, so the steps below run even for a stale
            // UUID.
            if (!isLastInRound())
                WaterfallHelper.getInstance().cancelTimeoutHandler(loadHandlerId);
            stopAdLoadTrace();
            stopRoundLoadTrace();
            // Closing the round and marking it loaded make any later loadNextFullAd call return
            // early, including one from a timeout that was not cancelled.
            WaterfallHelper.getInstance().setInLoadRound(false);
            WaterfallHelper.getInstance().setAdLoadedInRound(true);

            FirebaseManager.logAdEvent("ad_load_success", "Native");

            // A level at or above the best seen so far moves the next start three places back from
            // this index, clamped by setCurrentFullAdIndex. For example, success at index 5 with
            // level 20 over a highest of 10 makes the next load start at index 2.
            if (WaterfallHelper.getInstance().getHighestLevel() <= adLevel) {
                WaterfallHelper.getInstance().setHighestLevel(adLevel);
                WaterfallHelper.getInstance().setCurrentFullAdIndex(index - 3);
            }

            // The paid listener is attached before the ad is queued, so revenue from its later
            // show is reported.
            setPaidEventListener(nativeAd);
            addLoadedAdToQueue(nativeAd);
        }

        private void addLoadedAdToQueue(NativeAd nativeAd) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Native", "Adding loaded Ad to queue. Index: " + index);
            // Type 2 routes the wrapper to showNativeAd when WaterfallHelper.showFullAd polls it.
            FullAdWrapper wrapper = new FullAdWrapper(nativeAd, index, adLevel, 2);
            WaterfallHelper.getInstance().addFullAdWrapper(wrapper);
        }

        private void setPaidEventListener(NativeAd nativeAd) {
            NativePaidEventListener paidListener = new NativePaidEventListener();
            ResponseInfo responseInfo = nativeAd.getResponseInfo();
            // The ad source name comes from the adapter that filled the request, and it labels
            // every revenue report for this ad.
            String adSourceName = responseInfo.getLoadedAdapterResponseInfo().getAdSourceName();
            paidListener.adUnitId = adUnitId;
            paidListener.adSourceName = adSourceName;
            nativeAd.setOnPaidEventListener(paidListener);
        }

        /**
         * 停止单个广告加载的追踪
         */
        private void stopAdLoadTrace() {
            Map<String, String> trackVariables = new HashMap<>();
            trackVariables.put("loadStatus", "Success");
            TraceManager.stopTrace("req_waterfall_fullad", trackVariables);
            if (showLog)
                Log.d("AdSdk-WaterFall-Native", "Stopped Ad Load Trace with status: Success");
        }

        /**
         * 停止广告加载轮次的追踪
         */
        private void stopRoundLoadTrace() {
            Map<String, String> trackVariables = new HashMap<>();
            trackVariables.put("index", String.valueOf(index));
            trackVariables.put("adType", "Native");
            trackVariables.put("loadStatus", "Success");
            TraceManager.stopTrace("req_round_waterfall_fullad", trackVariables);
            if (showLog)
                Log.d("AdSdk-WaterFall-Native", "Stopped Round Ad Load Trace with status: Success");
        }
    }

    /**
     * 广告展示 Revenue 回调类
     */
    static class NativePaidEventListener implements OnPaidEventListener {

        String adSourceName;
        String adUnitId;

        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            // Converts micros to currency units, e.g. 2500 micros becomes 0.0025.
            double revenue = adValue.getValueMicros() / (double) 1_000_000;
            String currency = adValue.getCurrencyCode();
            if (showLog)
                Log.d("AdSdk-WaterFall-Native", String.format(Locale.getDefault(), "native onPaidEvent: %f %s", revenue, currency));

            reportPaidEvent(revenue, currency);
        }

        private void reportPaidEvent(double revenue, String currency) {
            // A zero or negative value logs an extra event but is still reported below.
            if (revenue <= 0) {
                FirebaseManager.logNullParamEvent("adn_paid_0");
            }

            // The same revenue goes to Firebase, the attribution SDK and the game's paid-event
            // callback.
            FirebaseManager.logAdRevenue("admob", adSourceName, "native", adUnitId, revenue, currency, "native");
            AttrSdk.trackAdRevenue(adSourceName, adUnitId, "native", "native", revenue, currency);
            CallbackManager.onPaidEvent(revenue, currency, "native", adSourceName);
        }
    }
}
