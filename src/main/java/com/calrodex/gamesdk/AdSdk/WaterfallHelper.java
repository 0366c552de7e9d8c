/*
 * Runs a waterfall of interstitial and native ad loads from a remote config list and keeps the
 * loaded ads in a priority queue for display. startLoadFullAdRound opens a round and, after
 * waitTime, calls loadNextFullAd. That method loads the entry at currentFullAdIndex and schedules
 * itself again 4 seconds later unless that entry is the last. The ad libraries' listeners call
 * back into the protected setters, cancelTimeoutHandler and addFullAdWrapper to end a round, skip
 * ahead or store an ad. showFullAd polls the queue and routes each wrapper by type. init must run
 * first, and the two indexes are persisted through BaseSdk.
 */
package com.calrodex.gamesdk.AdSdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calrodex.gamesdk.BaseSdk.BaseSdk;
import com.calrodex.gamesdk.BaseSdk.CallbackManager;
import com.calrodex.gamesdk.Firebase.FirebaseManager;
import com.calrodex.gamesdk.Firebase.TraceManager;
import com.calrodex.gamesdk.General.GeneralSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * WaterfallHelper 是一个单例类，用于管理插页广告(FullAd)和原生广告(NativeAd)的加载与显示。
 * 提供了初始化、广告加载、展示和相关广告索引管理等功能。
 */
public class WaterfallHelper {
    private static final boolean showLog = BaseSdk.isNeedShowLog(); // 调试开关
    private static final String totalMemory = String.valueOf(GeneralSdk.getTotalMemory()); // 内存大小
    /**
     * Set once the entry at fullAdMaxIndex has been requested, which stops loadNextFullAd from
     * scheduling further steps in this round; a last-entry native failure also sets it.
     */
    private final AtomicBoolean lastAdLoaded = new AtomicBoolean(false); // 标识是否已加载最后一个广告
    private final AtomicBoolean inLoadRound = new AtomicBoolean(false); // 标识是否处于加载轮次中
    private final AtomicBoolean adLoadedInRound = new AtomicBoolean(false); // 标识本轮中是否加载了广告
    private final AtomicInteger highestLevel = new AtomicInteger(0); // 已记录的最高广告等级
    private final List<AdIdObject> adIdList = new ArrayList<>(); // 广告 ID 对象列表
    /**
     * Ordered by FullAdWrapper's natural ordering, so poll in getNextFullAdWrapper returns its
     * head; it is filled by the libraries' load listeners through addFullAdWrapper.
     */
    private final PriorityQueue<FullAdWrapper> fullAdQueue = new PriorityQueue<>(); // 广告优先级队列
    /**
     * Holds only the 4-second step timeouts. removeCallbacksAndMessages(null) on it clears those
     * steps without touching the round-start post in startLoadFullAdRound, which uses its own
     * Handler.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper()); // 用于超时广告加载的时间处理器
    private WaterfallNativeAdLib nativeAdLib; // 聚合原生广告
    private WaterfallFullAdLib fullAdLib; // 聚合插页广告
    private Activity activity = null; // 当前活动上下文
    /**
     * Raised by 5 seconds after a round whose last native load fails, and reset to 0 when that
     * failure is a no fill.
     */
    private long waitTime = 0L; // 每轮广告加载等待时间（毫秒） 最大为15000毫秒
    private int fullAdMaxIndex; // 广告最大索引（缓存）
    private int currentFullAdIndex; // 当前广告索引（缓存）
    /**
     * Replaced on each load; a listener holding an older UUID belongs to a superseded load and
     * cannot cancel the current timeout.
     */
    private UUID timeoutHandlerId; // 用于标识当前正在处理的广告加载任务

    /**
     * 私有构造函数，初始化广告索引，防止外部实例化
     */
    private WaterfallHelper() {
        // Both indexes are restored from storage so the waterfall resumes where it stopped;
        // processWaterFallAdIds corrects them once the current config is known.
        fullAdMaxIndex = BaseSdk.getIntegerForKey("full_ad_max_index", 0);
        currentFullAdIndex = BaseSdk.getIntegerForKey("current_full_ad_index", 0);
        if (showLog)
            Log.d("AdSdk-WaterFall-Helper", "WaterfallHelper: Instance created.");
    }

    /**
     * 获取 WaterfallHelper 的单例实例
     *
     * @return WaterfallHelper 实例
     */
    public static WaterfallHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 添加到优先队列
     *
     * @param wrapper 广告对象
     */
    protected void addFullAdWrapper(@NonNull FullAdWrapper wrapper) {
        fullAdQueue.add(wrapper);
    }

    /**
     * 获取广告索引最大数值
     *
     * @return 广告索引最大数值
     */
    protected int getFullAdMaxIndex() {
        return fullAdMaxIndex;
    }

    /**
     * 检查本轮是否已加载最后一个广告
     *
     * @return 如果已加载则返回 true，否则返回 false
     */
    protected boolean isLastAdLoaded() {
        return lastAdLoaded.get();
    }

    /**
     * 检查本轮是否已加载广告
     *
     * @return 如果已加载则返回 true，否则返回 false
     */
    protected boolean isAdLoadedInRound() {
        return adLoadedInRound.get();
    }

    /**
     * 检查是否处于加载轮次
     *
     * @return 如果处于加载轮次则返回 true，否则返回 false
     */
    protected boolean isInLoadRound() {
        return inLoadRound.get();
    }

    /**
     * 获取广告加载等待时间（毫秒）
     *
     * @return 等待时间（毫秒）
     */
    protected long getWaitTime() {
        return waitTime;
    }

    /**
     * 设置广告加载等待时间（毫秒）
     *
     * @param waitTime 等待时间（毫秒）
     */
    protected void setWaitTime(long waitTime) {
        // Caps the value at 15 seconds only, e.g. 20000 becomes 15000 while 5000 stays 5000.
        waitTime = Math.min(15000, waitTime);
        this.waitTime = waitTime;
    }

    /**
     * 获取已记录的最高广告等级
     *
     * @return 广告等级
     */
    protected int getHighestLevel() {
        return highestLevel.get();
    }

    /**
     * 设置已记录的最高广告等级
     *
     * @param level 广告等级
     */
    protected void setHighestLevel(int level) {
        highestLevel.set(level);
    }

    /**
     * 取消超时处理器，用于停止特定的超时任务
     *
     * @param handlerId 要取消的超时任务的 UUID
     * @return 如果取消成功则返回 true，否则返回 false
     */
    protected boolean cancelTimeoutHandler(UUID handlerId) {
        // Only the load that posted the current timeout may cancel it. A late callback from an
        // earlier load gets false, so its caller does not start another step.
        if (timeoutHandlerId.equals(handlerId)) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Helper", "cancelTimeoutHandler: Canceling timeout handler." + handlerId);
            // Clears every pending step on this handler, which holds at most one, because
            // loadFullWithTimeout removes the old step before posting a new one.
            timeoutHandler.removeCallbacksAndMessages(null); // 移除所有回调
            return true;
        }
        if (showLog)
            Log.d("AdSdk-WaterFall-Helper", "cancelTimeoutHandler: Invalid handler ID, cancellation failed.");
        return false;
    }

    /**
     * 获取下一个插页广告对象
     *
     * @return 下一个 FullAdWrapper 对象，如果队列为空则返回 null，并触发加载
     */
    protected FullAdWrapper getNextFullAdWrapper() {
        // An empty queue starts a round and returns null so showFullAd reports no ad; the start
        // call does nothing if a round is already running.
        if (fullAdQueue.isEmpty()) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Helper", "getNextFullAdWrapper: Queue empty, loading next round.");
            startLoadFullAdRound();
            return null; // 队列为空时返回null
        } else if (fullAdQueue.size() <= 2) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Helper", "getNextFullAdWrapper: Low ad count, triggering next round load.");
            startLoadFullAdRound();
        }
        return fullAdQueue.poll();
    }

    /**
     * 检查是否还有插页广告可用
     *
     * @return 如果有插页广告则返回 true，否则返回 false
     */
    public boolean hasFullAd() {
        boolean hasAd = !fullAdQueue.isEmpty();
        if (showLog)
            Log.d("AdSdk-WaterFall-Helper", "hasFullAd: Ad availability is " + hasAd);
        return hasAd;
    }

    /**
     * 初始化广告加载模块，从 Firebase 获取广告 ID 信息并设置基础配置。
     */
    public void init(Activity activity) {
        this.activity = activity;

        String allAdInfo = FirebaseManager.getStringRemoteConfig("WaterFallAdIds");
        // If the config value is empty, init returns before the ad libraries are set up and
        // adIdList keeps its earlier contents.
        if (allAdInfo.isEmpty()) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Helper", "init: WaterFallAdIds from Firebase is empty, initialization halted.");
            return;
        }

        processWaterFallAdIds(allAdInfo);

        // Both libraries get the same Activity and run their loads and shows on its UI thread.
        fullAdLib = WaterfallFullAdLib.getInstance();
        fullAdLib.init(this.activity);

        nativeAdLib = WaterfallNativeAdLib.getInstance();
        nativeAdLib.init(this.activity);

        if (showLog)
            Log.d("AdSdk-WaterFall-Helper", "init: WaterfallHelper initialized successfully.");
    }

    /**
     * 加载下一个插页广告，并设定一个超时处理器 4 秒后加载下一个广告。
     */
    protected void loadNextFullAd() {
        // These three checks stop the chain once a load in this round has succeeded, the round has
        // closed, or the last entry has been requested. A pending timeout that fires after any of
        // these does nothing.
        if (isAdLoadedInRound()) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Helper", "loadNextFullAd:  ad has loaded successfully in this round, skipping");
            return;
        }

        if (!isInLoadRound()) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Helper", "loadNextFullAd:  not in a ad load round, skipping");
            return;
        }

        if (isLastAdLoaded()) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Helper", "loadNextFullAd:  has loaded last ad in this round, skipping");
            return;
        }

        if (showLog)
            Log.d("AdSdk-WaterFall-Helper", "loadNextFullAd: Loading next full ad.");

        AdIdObject nextAdId = getNextFullAdIdToLoad(); // 获取下一个加载的广告 ID

        // Flagged before the load starts so no further step is scheduled in this round, e.g. with
        // entries 0..2, requesting index 2 sets the flag.
        if (nextAdId.getIndex() == fullAdMaxIndex)
            setLastAdLoaded(true); // 标记当前是最后一个广告

        loadFullWithTimeout(nextAdId); // 加载广告并设置超时
    }

    /**
     * 获取下一个要加载的插页广告 ID
     *
     * @return 下一个 AdIdObject 对象
     */
    private AdIdObject getNextFullAdIdToLoad() {
        // Clamps first so that a stored index past a shrunken list still points to a valid entry.
        currentFullAdIndex = Math.min(currentFullAdIndex, getFullAdMaxIndex());
        AdIdObject adId = adIdList.get(currentFullAdIndex);
        // Advances past the entry just taken. The clamp below keeps the stored value at
        // fullAdMaxIndex, so with a max of 2, taking index 2 leaves the index at 2 rather than 3.
        currentFullAdIndex++;

        if (showLog)
            Log.d("AdSdk-WaterFall-Helper", "getNextFullAdIdToLoad: currentFullAdIndex is " + currentFullAdIndex);

        setCurrentFullAdIndex(Math.min(currentFullAdIndex, getFullAdMaxIndex())); // 更新全屏广告索引

        return adId;
    }

    /**
     * Clamps into 0..fullAdMaxIndex and persists, so listeners can pass raw values such as index -
     * 3. For example, 1 - 3 = -2 becomes 0, and 7 with a max of 4 becomes 4.
     */
    protected void setCurrentFullAdIndex(int index) {
        currentFullAdIndex = Math.max(index, 0);
        currentFullAdIndex = Math.min(currentFullAdIndex, getFullAdMaxIndex());

        BaseSdk.setIntegerForKey("current_full_ad_index", currentFullAdIndex);
    }

    /**
     * 显示全屏广告，自动加载广告，并处理未准备好时的加载请求。根据广告类型展示插页广告或原生广告。
     */
    public void showFullAd() {
        // Each path that shows nothing reports onFullAdClosed(-1), so the caller is not left
        // waiting for a close.
        if (AdManager.getInstance().isAdsRemoved()) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Helper", "showFullAd: Ad removal mode active, skipping ad display.");
            CallbackManager.onFullAdClosed(-1);
            return;
        }

        if (adIdList.isEmpty()) {
            Log.e("AdSdk-WaterFall-Helper", "processWaterFallAdIds: No valid ad info found in WaterFallAdIds.");
            CallbackManager.onFullAdClosed(-1);
            return;
        }

        FullAdWrapper wrapper = getNextFullAdWrapper(); // 获取插页广告
        if (wrapper == null) {
            if (showLog)
                Log.d("AdSdk-WaterFall-Helper", "showFullAd: No ads available for display.");
            CallbackManager.onFullAdClosed(-1);
            return;
        }

        // Type 1 goes to the interstitial library and type 2 to the native one, the same two types
        // processWaterFallAdIds accepts.
        switch (wrapper.getAdType()) {
            case 1:
                fullAdLib.showFullAd(wrapper);
                break;
            case 2:
                nativeAdLib.showNativeAd(wrapper);
                break;
            default:
                Log.w("AdSdk-WaterFall-Helper", "showFullAd: Unsupported ad type: " + wrapper.getAdType());
                CallbackManager.onFullAdClosed(-1);
                break;
        }
    }

    /**
     * 开始加载插页广告的新一轮广告
     * 该方法会初始化广告加载相关的设置，并调度第一个广告的加载。
     */
    public void startLoadFullAdRound() {
        if (AdManager.getInstance().isAdsRemoved()) {
            Log.d("AdSdk-WaterFall-Helper", "startLoadFullAdRound: Ads are removed.");
            return;
        }

        if (isInLoadRound()) {
            Log.d("AdSdk-WaterFall-Helper", "startLoadFullAdRound: Already in a loading round.");
            return;
        }

        if (adIdList.isEmpty()) {
            Log.e("AdSdk-WaterFall-Helper", "processWaterFallAdIds: No valid ad info found in WaterFallAdIds.");
            return;
        }

        if (showLog)
            Log.d("AdSdk-WaterFall-Helper", "startLoadFullAdRound: Initiating new ad loading round.");

        // The round trace starts here; a load listener stops it when a load succeeds or when the
        // last entry fails.
        initRoundLoadTrace();
        // The flags are reset before the delayed first step runs, so loadNextFullAd finds an open
        // round with nothing loaded yet.
        setAdLoadedInRound(false);
        setInLoadRound(true);
        setLastAdLoaded(false);
        Handler handler = new Handler(Looper.getMainLooper());
        // The first step waits for waitTime, which is 0 at first and at most 15000 ms. This gives
        // a back-off between rounds after failures.
        handler.postDelayed(this::loadNextFullAd, waitTime);
    }

    /**
     * 带有超时处理的广告加载方法
     *
     * @param adId AdIdObject 对象，包含广告的索引和 ID
     */
    private void loadFullWithTimeout(@NonNull AdIdObject adId) {
        if (showLog)
            Log.d("AdSdk-WaterFall-Helper", "loadFullWithTimeout: Initiating load for AdId " + adId.getIndex());

        // A fresh UUID for each load ties the listener callbacks to this request;
        // cancelTimeoutHandler compares against it.
        timeoutHandlerId = UUID.randomUUID();
        loadAdByType(adId, timeoutHandlerId); // 根据广告类型加载广告

        // The last entry gets no timeout; its own success or failure listener ends the round
        // instead.
        if (adId.getIndex() != fullAdMaxIndex) {
            timeoutHandler.removeCallbacksAndMessages(null); // 清除之前的超时处理器
            timeoutHandler.postDelayed(this::loadNextFullAd, 4000); // 设置4秒后加载下一个广告
        }
    }

    /**
     * 根据广告类型加载广告
     *
     * @param adId AdIdObject 对象，包含广告的索引和 ID
     */
    private void loadAdByType(@NonNull AdIdObject adId, UUID loadHandlerId) {
        if (showLog)
            Log.d("AdSdk-WaterFall-Helper", "loadAdByType: Loading ad with type " + adId.getAdType());

        // Unknown types are only logged, and no listener is created for them.
        switch (adId.getAdType()) {
            case 1:
                fullAdLib.loadFullAd(adId, loadHandlerId);
                break;
            case 2:
                nativeAdLib.loadNativeAd(adId, loadHandlerId);
                break;
            default:
                Log.w("AdSdk-WaterFall-Helper", "Unknown ad type: " + adId.getAdType());
                break;
        }
    }

    /**
     * 解析并处理从 Firebase 获取的广告 ID 信息
     *
     * @param allAdInfo 从 Firebase 获取的广告信息字符串
     */
    private void processWaterFallAdIds(String allAdInfo) {
        String[] adInfoArray = allAdInfo.split(","); // 以逗号分割为多个广告信息
        int index = 0;
        // Each start parses the config afresh, so a second start does not add its entries again.
        adIdList.clear();
        // Entries are walked from last to first, so the config's final entry gets index 0 and is
        // the first one the waterfall reaches from index 0. For example, "10|1|a,20|2|b" gives b
        // index 0 and a index 1.
        for (int i = adInfoArray.length - 1; i >= 0; i--) {
            try {
                String adInfo = adInfoArray[i];
                // Each entry must have exactly three fields, priority|type|adId, with type 1 (full)
                // or 2 (native). Other entries are skipped without using up an index, so each
                // index equals its position in adIdList.
                String[] parts = adInfo.split("\\|"); // 按 "|" 分割

                if (parts.length != 3)
                    continue; // 如果不符合格式则跳过

                // A non-numeric priority or type throws NumberFormatException, which is caught
                // below, so only that entry is dropped.
                int priority = Integer.parseInt(parts[0]);
                int type = Integer.parseInt(parts[1]);
                String adId = parts[2];
                if (type != 1 && type != 2)
                    continue;

                adIdList.add(new AdIdObject(index, type, priority, adId)); // 创建并添加 AdIdObject
                index++;
                if (showLog)
                    Log.d("AdSdk-WaterFall-Helper", "processWaterFallAdIds: Added AdIdObject with index " + index);
            } catch (NumberFormatException e) {
                Log.e("AdSdk-WaterFall-Helper", "Failed to parse ad info: " + adInfoArray[i], e);
            }
        }

        if (adIdList.isEmpty())
            Log.e("AdSdk-WaterFall-Helper", "processWaterFallAdIds: No valid ad info found in WaterFallAdIds.");

        // fullAdMaxIndex is the last valid position; three entries give 2 and none give -1. It is
        // rewritten only when it changes, and a stored current index past it restarts at 0.
        if (fullAdMaxIndex != adIdList.size() - 1) {
            fullAdMaxIndex = adIdList.size() - 1;
            BaseSdk.setIntegerForKey("full_ad_max_index", fullAdMaxIndex); // 更新全屏广告最大索引

            if (currentFullAdIndex > fullAdMaxIndex) {
                setCurrentFullAdIndex(0);
                if (showLog)
                    Log.d("AdSdk-WaterFall-Helper", "processWaterFallAdIds: Full ad current index updated to 0.");
            }

            if (showLog)
                Log.d("AdSdk-WaterFall-Helper", "processWaterFallAdIds: Full ad max index updated to " + fullAdMaxIndex);
        }
    }

    protected void setLastAdLoaded(boolean lastAdLoaded) {
        this.lastAdLoaded.set(lastAdLoaded);
    }

    protected void setAdLoadedInRound(boolean loadedInRound) {
        this.adLoadedInRound.set(loadedInRound);
    }

    protected void setInLoadRound(boolean inLoadRound) {
        this.inLoadRound.set(inLoadRound);
    }

    /**
     * 初始化轮次加载追踪
     */
    private void initRoundLoadTrace() {
        // Attaches the memory size to the round trace, whose name matches the one the native
        // listeners stop.
        Map<String, String> trackVariables = new HashMap<>();
        trackVariables.put("totalMemory", totalMemory);

        TraceManager.startTrace("req_round_waterfall_fullad", trackVariables);
        if (showLog)
            Log.d("AdSdk-WaterFall-Helper", "initRoundLoadTimer: Timer initiated. The Memory is " + totalMemory);
    }

    /**
     * 静态内部类用于持有 WaterfallHelper 实例
     */
    private static final class InstanceHolder {
        /**
         * Created on the first getInstance call through class initialisation, which the JVM
         * performs once.
         */
        static final WaterfallHelper instance = new WaterfallHelper();
    }
}
