// Stand-in for Google Mobile Ads' MobileAds: initialisation and the request configuration.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /**
     * Completes on the main looper with the status of each adapter it knows: the SDK itself and
     * the mediation adapter that serves fills, each ready, with the time it took.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = SystemClock.uptimeMillis();
        AdService.post(() -> {
            int latency = (int) (SystemClock.uptimeMillis() - start);
            Map<String, AdapterStatus> statusMap = new LinkedHashMap<>();
            statusMap.put(MobileAds.class.getName(),
                    new AdapterStatus(AdapterStatus.State.READY, "Ready", latency));
            statusMap.put(AdService.adapterClassName(),
                    new AdapterStatus(AdapterStatus.State.READY, "Adapter initialized.", latency));
            if (listener != null) listener.onInitializationComplete(new InitializationStatus(statusMap));
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
