/*
 * Singleton that reads double, long and string values by key from a Firebase remote config object.
 * init creates and configures that object only when d.q(activity) is non-null, then calls
 * updateRemoteConfig. Until then, or if that check fails, isSupport is false and the getters
 * return 0.0, 0 or an empty string instead of reading.
 */
package org.cocos2dx.cpp.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.d;
import com.google.firebase.remoteconfig.a_2;
import com.calrodex.gamesdk.R;

import e5.h_2;

public class RemoteConfigDelegate {
    private static RemoteConfigDelegate instance = null;
    private static String TAG = "RemoteConfigDelegate";
    private a_2 mFirebaseRemoteConfig = null;
    private Activity mActivity = null;
    private boolean mSyncState;

    public static RemoteConfigDelegate getInstance() {
        if (instance == null) {
            instance = new RemoteConfigDelegate();
        }

        return instance;
    }

    public RemoteConfigDelegate() {

    }

    public double getDouble(String key) {
        if (isSupport()) {
            return mFirebaseRemoteConfig.k(key);
        } else {
            return 0.0D;
        }
    }

    public long getLong(String key) {
        if (this.isSupport()) {
            return this.mFirebaseRemoteConfig.o(key);
        } else {
            return 0L;
        }
    }

    public String getString(String key) {
        if (this.isSupport()) {
            return this.mFirebaseRemoteConfig.p(key);
        } else {
            return "";
        }
    }

    public void init(Activity activity) {
        mActivity = activity;
        if (d.q(activity) != null) {
            mFirebaseRemoteConfig = a_2.m();

            h_2 remoteConfigSettings = (new h_2.b_2())
                    .e(60 * 30)
                    .c();
            // The settings and the XML resource are applied before the first update request is
            // made.
            mFirebaseRemoteConfig.x(remoteConfigSettings);
            mFirebaseRemoteConfig.y(R.xml.remote_config_defaults);
            updateRemoteConfig();
        }
    }

    /**
     * Uses mFirebaseRemoteConfig and mActivity without null checks, so it must follow an init that
     * created the config object.
     */
    public void updateRemoteConfig() {
        // mSyncState is reset at the start of each request and set true only when that request
        // completes successfully.
        mSyncState = false;
        mFirebaseRemoteConfig.i()
                .addOnCompleteListener(mActivity,
                        (Task task) -> {
                            if (task.isSuccessful()) {
                                Log.i(TAG, "updateRemoteConfig: ok");
                                mSyncState = true;
                            } else {
                                Log.i(TAG, "updateRemoteConfig: fail");
                            }
                        });
    }

    /**
     * Reports only whether init created the config object, not whether an update has finished;
     * mSyncState tracks that.
     */
    public boolean isSupport() {
        return mFirebaseRemoteConfig != null;
    }
}
