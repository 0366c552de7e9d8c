/*
 * Static bridge between native code and the login delegate. initWithActivity must run first, since
 * it stores the activity and gets the shared delegate. startLogin and exitLogin then move onto the
 * UI thread to drive the delegate. updateLoginStatus moves onto the GL thread to hand a status
 * code and message to the native onUpdateLoginStatus.
 */
package org.cocos2dx.cpp.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FacebookJniHelper {
    static String TAG = "FacebookJniHelper";
    static Cocos2dxActivity _activity;
    @SuppressLint("StaticFieldLeak")
    static FacebookLoginDelegate _facebookLoginDelegate;

    /**
     * Returns quietly if initWithActivity has not yet stored an activity, so nothing is posted.
     */
    public static void exitLogin() {
        if (_activity == null) {
            return;
        }

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _facebookLoginDelegate.exitLogin();
            }
        });
    }

    public static void initWithActivity(final Cocos2dxActivity activity) {
        _activity = activity;
        _facebookLoginDelegate = FacebookLoginDelegate.getInstance();
        _facebookLoginDelegate.initWithActivity(_activity);// 初始化
    }

    public static void startLogin() {
        if (_activity == null) {
            return;
        }

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _facebookLoginDelegate.startLogin();
            }
        });
    }

    public static void updateLoginStatus(int ret, String msg) {
        if (_activity == null) {
            return;
        }

        // Callers in the delegate pass 0 for success, 1 for cancel and 2 for error, and this
        // forwards them unchanged.
        _activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                FacebookJniHelper.onUpdateLoginStatus(ret, msg);
            }
        });

    }

    /**
     * getUserId and isLogined, unlike the other entry points, do not check _activity, so
     * initWithActivity must have run first or _facebookLoginDelegate is null.
     */
    public static String getUserId() {
        return _facebookLoginDelegate.getUserId();
    }

    public static boolean isLogined() {
        return _facebookLoginDelegate.isLogined();
    }

    private static native void onUpdateLoginStatus(int ret, String msg);
}
