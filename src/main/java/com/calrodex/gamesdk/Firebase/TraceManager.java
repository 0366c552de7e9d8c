/*
 * Tracks running performance traces by name in one static map, so a trace begun by startTrace can
 * be ended later by stopTrace, or together with every other trace by stopAllTraces. Each name
 * holds at most one running trace: starting a name already present only prints a message, and
 * stopping an unknown name does the same. Attributes passed at start or stop are put on the trace,
 * with null values replaced by an empty string.
 */
package com.calrodex.gamesdk.Firebase;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

public class TraceManager {

    private static Map<String, Trace> runningTraces = new HashMap<>();

    public static void startTrace(String traceName, Map<String, String> attributes) {
        // 如果没有正在运行的Trace，就开始一个新的Trace
        if (!runningTraces.containsKey(traceName)) {
            Trace traceObj = FirebasePerformance.getInstance().newTrace(traceName);
            // The attributes map must not be null, since its keys are iterated directly; an empty
            // map adds no attributes.
            for (String key : attributes.keySet()) {
                String value = attributes.get(key);
                // 如果值为null，就使用一个默认值
                if (value == null) {
                    value = "";
                }
                traceObj.putAttribute(key, value);
            }
            traceObj.start();
            // The trace is stored only after it starts, so isTraceRunning reports true only for
            // started traces.
            runningTraces.put(traceName, traceObj);
        } else {
            System.out.println("Trace " + traceName + " is already running.");
        }
    }

    public static void stopAllTraces() {
        for (Map.Entry<String, Trace> entry : runningTraces.entrySet()) {
            entry.getValue().stop();
        }
        // 清空所有已停止的Trace
        runningTraces.clear();
    }


    public static void stopTrace(String traceName, Map<String, String> attributes) {
        // 如果Trace正在运行，就停止它
        Trace traceObj = runningTraces.get(traceName);
        if (traceObj != null) {
            // Putting an attribute here adds it, or overwrites one set at start, before the trace
            // stops.
            for (String key : attributes.keySet()) {
                String value = attributes.get(key);
                // 如果值为null，就使用一个默认值
                if (value == null) {
                    value = "";
                }
                traceObj.putAttribute(key, value);
            }
            traceObj.stop();
            // Removing the entry frees the name, so a later startTrace with it begins a fresh
            // trace.
            runningTraces.remove(traceName);
        } else {
            System.out.println("Trace " + traceName + " not found.");
        }
    }

    // 这个方法可以用来检查一个Trace是否正在运行
    public static boolean isTraceRunning(String traceName) {
        return runningTraces.containsKey(traceName);
    }
}
