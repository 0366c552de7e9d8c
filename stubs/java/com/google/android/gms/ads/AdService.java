// Stand-in's own ad service behind Google Mobile Ads: decides each load from its unit id and settings.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * A well-formed AdMob unit id fills, unless it is listed in the system property "ads.nofill"
 * (comma-separated), which answers no fill, or in "ads.error", which answers a network error; any
 * other id is an invalid request. Answers come "ads.load.millis" (0 by default) after the request.
 * Fills are served by the mediation adapter named in "ads.adapter" (AdMob's by default; an empty
 * value gives responses that name no adapter class). Paid
 * events are worth "ads.value.micros" (1500 by default) in USD.
 */
public final class AdService {
    static final String DOMAIN = "com.google.android.gms.ads";
    static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    private static final Pattern UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");
    private static final AtomicInteger responseCount = new AtomicInteger();

    private AdService() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /**
     * Answers a load request on the main looper, after this call returns: the response of a fill,
     * or the load error.
     */
    public static void load(String adUnitId, Consumer<ResponseInfo> onFill, Consumer<LoadAdError> onError) {
        long delay = Long.parseLong(System.getProperty("ads.load.millis", "0").trim());
        if (adUnitId == null || !UNIT_ID.matcher(adUnitId).matches()) {
            LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Invalid ad unit id: " + adUnitId, DOMAIN, null);
            postDelayed(() -> onError.accept(error), delay);
            return;
        }
        String responseId = String.valueOf(responseCount.incrementAndGet());
        boolean noFill = listed("ads.nofill", adUnitId);
        if (noFill || listed("ads.error", adUnitId)) {
            LoadAdError error = new LoadAdError(noFill ? AdRequest.ERROR_CODE_NO_FILL : AdRequest.ERROR_CODE_NETWORK_ERROR,
                    noFill ? "No fill." : "Network error.", DOMAIN, new ResponseInfo(responseId, null, null));
            postDelayed(() -> onError.accept(error), delay);
            return;
        }
        String adapter = adapterClassName();
        ResponseInfo info = new ResponseInfo(responseId, adapter.isEmpty() ? null : adapter,
                new AdapterResponseInfo(sourceName(adapter)));
        postDelayed(() -> onFill.accept(info), delay);
    }

    /** Whether the comma-separated system property lists the unit id. */
    private static boolean listed(String property, String adUnitId) {
        return Arrays.asList(System.getProperty(property, "").split("\\s*,\\s*")).contains(adUnitId);
    }

    /** The mediation adapter that serves fills. */
    static String adapterClassName() {
        return System.getProperty("ads.adapter", ADMOB_ADAPTER);
    }

    /** "com.x.UnityAdapter" gives "Unity Network", the AdMob adapter "AdMob Network". */
    private static String sourceName(String adapterClassName) {
        String name = adapterClassName.substring(adapterClassName.lastIndexOf('.') + 1);
        if (name.endsWith("Adapter")) {
            name = name.substring(0, name.length() - "Adapter".length());
        }
        return name + " Network";
    }

    /** The value of one paid impression, estimated (precision 1), in USD. */
    public static AdValue paidValue() {
        long micros = Long.parseLong(System.getProperty("ads.value.micros", "1500").trim());
        return new AdValue(1, "USD", micros);
    }

    /** How long a shown full-screen ad stays up before its reward and dismissal. */
    static long showMillis() {
        return Long.parseLong(System.getProperty("ads.show.millis", "0").trim());
    }
}
