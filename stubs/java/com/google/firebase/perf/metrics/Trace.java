// Stand-in for Firebase Performance's Trace: records a named span with attributes and logs it when stopped.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Trace {
    private static final String TAG = "FirebasePerformance";

    private final String name;
    private final Map<String, String> attributes = new TreeMap<>();
    private long startMillis = -1;
    private long durationMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    /** Ignored once the trace has stopped. */
    public void putAttribute(String key, String value) {
        if (durationMillis >= 0) {
            Log.w(TAG, "Trace " + name + " already stopped; attribute " + key + " ignored");
            return;
        }
        attributes.put(key, value);
    }

    public void start() {
        if (startMillis >= 0) {
            Log.w(TAG, "Trace " + name + " already started");
            return;
        }
        startMillis = SystemClock.elapsedRealtime();
        Log.i(TAG, "Trace " + name + " started");
    }

    /** Logs the trace's name, attributes and duration; a trace that never started or already stopped is not logged. */
    public void stop() {
        if (startMillis < 0) {
            Log.w(TAG, "Trace " + name + " was not started");
            return;
        }
        if (durationMillis >= 0) {
            Log.w(TAG, "Trace " + name + " already stopped");
            return;
        }
        durationMillis = SystemClock.elapsedRealtime() - startMillis;
        Log.i(TAG, "Trace " + name + " " + attributes + " duration=" + durationMillis + "ms");
    }
}
