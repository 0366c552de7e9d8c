package com.calrodex.gamesdk.BaseSdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Settings shared by the SDK: the log switch and the integer keys, which live in the engine's key
 * store.
 */
public class BaseSdk {
    /**
     * True when the running app is debuggable. Before the engine's activity exists there is no
     * app to ask, so logs stay off.
     */
    public static boolean isNeedShowLog() {
        Context context = Cocos2dxActivity.getContext();
        if (context == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return Cocos2dxHelper.getIntegerForKey(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        Cocos2dxHelper.setIntegerForKey(key, value);
    }
}
