// Stand-in for the cocos2d-x engine's key store: the game's values in SharedPreferences "Cocos2dxPrefsFile".
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static SharedPreferences sPrefs;

    static void init(Context context) {
        sPrefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    /**
     * Each getter here throws ClassCastException for a key stored with another type, unlike
     * cocos2d-x, which converts the stored value.
     */
    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return sPrefs.getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return sPrefs.getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }

    public static long getLongForKey(String key, long defaultValue) {
        return sPrefs.getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        sPrefs.edit().putLong(key, value).apply();
    }

    public static float getFloatForKey(String key, float defaultValue) {
        return sPrefs.getFloat(key, defaultValue);
    }

    public static void setFloatForKey(String key, float value) {
        sPrefs.edit().putFloat(key, value).apply();
    }
}
