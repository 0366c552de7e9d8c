// Stand-in for the Facebook SDK's AppEventsLogger: writes each event to the Android log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    // Logs "event <name>".
    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    // Logs "event <name> {key=value, ...}" with the bundle's entries in key order.
    @SuppressWarnings("deprecation")
    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder line = new StringBuilder("event ").append(eventName);
        if (parameters != null) {
            line.append(" {");
            String separator = "";
            for (String key : new TreeSet<>(parameters.keySet())) {
                line.append(separator).append(key).append('=').append(parameters.get(key));
                separator = ", ";
            }
            line.append('}');
        }
        Log.i(TAG, line.toString());
    }
}
