/*
 * Checks TraceManager through the lines it logs under the "FirebasePerformance" tag. A started
 * trace runs until it is stopped, and its stop line joins the start and stop attributes. A second
 * start of a name that is already running, and a stop of a name that is not running, log nothing.
 */
package com.calrodex.gamesdk.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TraceManagerTest {
    private static List<String> traceLogs() {
        List<String> logs = new ArrayList<>();
        // The measured duration changes from run to run, so "=<digits>ms" is cut out: "Trace x
        // {a=1} duration=12ms" becomes "Trace x {a=1} duration", which can be compared exactly.
        ShadowLog.getLogsForTag("FirebasePerformance").forEach(log -> logs.add(log.msg.replaceAll("=\\d+ms", "")));
        return logs;
    }

    @Test
    public void startAndStopATraceWithAttributes() {
        TraceManager.startTrace("test_load", Map.of("memory", "2048"));
        assertTrue(TraceManager.isTraceRunning("test_load"));
        TraceManager.stopTrace("test_load", Map.of("result", "ok"));
        assertFalse(TraceManager.isTraceRunning("test_load"));
        assertEquals(List.of("Trace test_load started", "Trace test_load {memory=2048, result=ok} duration"), traceLogs());
    }

    @Test
    public void oneLiveTraceANameAndUnknownStopsIgnored() {
        Map<String, String> noValue = new HashMap<>();
        // A HashMap is used because Map.of rejects null values; the expected line shows that a
        // null value prints as empty ("memory=").
        noValue.put("memory", null);
        TraceManager.startTrace("test_round", noValue);
        // This start is ignored while "test_round" runs, which is why "second=yes" never appears
        // in the stop line.
        TraceManager.startTrace("test_round", Map.of("second", "yes"));
        TraceManager.stopTrace("test_unknown", Map.of("result", "ok"));
        assertTrue(TraceManager.isTraceRunning("test_round"));
        assertFalse(TraceManager.isTraceRunning("test_unknown"));
        TraceManager.stopTrace("test_round", Map.of());
        // The trace is already stopped here, so this stop adds no second line.
        TraceManager.stopTrace("test_round", Map.of());
        assertEquals(List.of("Trace test_round started", "Trace test_round {memory=} duration"), traceLogs());
    }
}
