// Stand-in for Firebase Analytics: each logged event is written to the log, one line per event.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance = null;

    /**
     * The context is ignored here, while Firebase uses it to set up the instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs the event as "name {key=value, ...}", keys in sorted order; a null params prints "{}".
     */
    public void a(String name, Bundle params) {
        // Nothing is stored or uploaded here, unlike Firebase, which queues each event for upload.
        Log.i(TAG, name + " " + format(params));
    }

    private static String format(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        List<String> parts = new ArrayList<>();
        for (String key : new TreeSet<>(bundle.keySet())) {
            parts.add(key + "=" + formatValue(bundle.get(key)));
        }
        return "{" + String.join(", ", parts) + "}";
    }

    private static String formatValue(Object value) {
        if (value instanceof Bundle) {
            return format((Bundle) value);
        }
        if (value instanceof Object[]) {
            List<String> items = new ArrayList<>();
            for (Object item : (Object[]) value) {
                items.add(formatValue(item));
            }
            return "[" + String.join(", ", items) + "]";
        }
        return String.valueOf(value);
    }
}
