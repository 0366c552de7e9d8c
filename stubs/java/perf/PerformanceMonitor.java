// Stand-in for Firebase Performance Monitoring's entry point: hands out custom traces.
package perf;

import com.google.firebase.perf.metrics.Trace;

public class PerformanceMonitor {
    private static PerformanceMonitor instance = null;

    public static synchronized PerformanceMonitor getInstance() {
        if (instance == null) {
            instance = new PerformanceMonitor();
        }
        return instance;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
