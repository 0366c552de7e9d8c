// Stand-in for FirebaseRemoteConfig: values come from the app's defaults XML; a fetch "downloads" nothing and activates those defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.d;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import e5.h_2;

public class a_2 {
    private static final String TAG = "FirebaseRemoteConfig";
    private static a_2 instance = null;

    private final Context context;
    private h_2 settings = new h_2.b_2().c();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private long lastFetchMillis = -1;

    private a_2(Context context) {
        this.context = context;
    }

    /**
     * The remote config of the default app; d.q(context) must have run first.
     */
    public static synchronized a_2 m() {
        if (instance == null) {
            instance = new a_2(d.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** The value as a double; 0 when the key is unknown or not a number. */
    public double k(String key) {
        String value = value(key);
        if (value != null) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "Value of " + key + " is not a double: " + value);
            }
        }
        return 0.0;
    }

    /** The value as a long; 0 when the key is unknown or not a whole number. */
    public long o(String key) {
        String value = value(key);
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "Value of " + key + " is not a long: " + value);
            }
        }
        return 0L;
    }

    /** The value as a string; "" when the key is unknown. */
    public String p(String key) {
        String value = value(key);
        return value != null ? value : "";
    }

    public void x(h_2 settings) {
        this.settings = settings;
    }

    /**
     * Replaces the defaults with the entries of the app's XML resource:
     * <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>.
     */
    public void y(int xmlRes) {
        Map<String, String> loaded = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            loaded.put(key.trim(), value);
                        } else {
                            Log.w(TAG, "Defaults entry without key or value skipped");
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Could not read the defaults XML", e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(loaded);
        Log.i(TAG, "Loaded " + loaded.size() + " defaults");
    }

    /**
     * Fetches and activates. There is no server, so a fetch yields the defaults; within the minimum
     * fetch interval of the last fetch the active values are kept as they are.
     */
    public Task i() {
        long now = System.currentTimeMillis();
        long intervalMillis = settings.getMinimumFetchIntervalInSeconds() * 1000L;
        if (lastFetchMillis >= 0 && now - lastFetchMillis < intervalMillis) {
            Log.i(TAG, "Fetch skipped: last fetch " + (now - lastFetchMillis) / 1000 + "s ago, minimum interval "
                    + settings.getMinimumFetchIntervalInSeconds() + "s");
        } else {
            lastFetchMillis = now;
            active = new HashMap<>(defaults);
            Log.i(TAG, "Fetched and activated " + active.size() + " values");
        }
        return new Task(true);
    }

    private String value(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }
}
