/*
 * Singleton that runs a Facebook login and reports its outcome through
 * FacebookJniHelper.updateLoginStatus. initWithActivity stores the activity that startLogin later
 * needs. If isLogined already holds, startLogin reports success at once. Otherwise it runs setup
 * calls when u_2.F() is false, passes the activity and the public_profile and email list to
 * w_2.i().l, and registers a callback that maps success, cancel and error to codes 0, 1 and 2.
 * getUserId and isLogined both read the token from AccessToken.c() and reject a null token or one
 * whose n() is true.
 */
package org.cocos2dx.cpp.facebook;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.n_2;
import com.facebook.login.w_2;
import com.facebook.login.x_2;

import e0.i_2;
import e0.j;
import e0.u_2;

import java.util.Arrays;

public class FacebookLoginDelegate {
    static FacebookLoginDelegate _instance;
    static String TAG = "FacebookLoginDelegate";
    Activity _activity = null;
    /**
     * Created once per delegate and returned by getCallbackManager; every callback that startLogin
     * registers goes onto this same instance.
     */
    i_2 _callbackManager = i_2.a_2.a();
    j<x_2> _facebookCallback = null;

    public FacebookLoginDelegate() {

    }

    public static FacebookLoginDelegate getInstance() {
        if (_instance == null) {
            _instance = new FacebookLoginDelegate();
        }
        return _instance;
    }

    public void exitLogin() {
        Log.i(TAG, "exitLogin");
        w_2.i().m();
    }


    // 获取token里面的userid
    public String getUserId() {
        // Returns an empty string rather than null when there is no token or n() is true on it.
        AccessToken token = AccessToken.c();
        if (token != null && !token.n()) {
            String userid = token.m();
            Log.d(TAG, "getUserId: " + userid);
            return userid;
        } else {
            Log.d(TAG, "getUserId: null");
            return "";
        }
    }

    public void initWithActivity(Activity activity) {
        Log.i(TAG, "initWithActivity...");
        _activity = activity;
    }

    public boolean isLogined() {
        // Three checks run in order and the first that fails returns false: u_2.F() false, no
        // current token, or n() true on the token.
        if (!u_2.F()) {
            Log.i(TAG, "isLogined: false, SDK has not been initialized");
            return false;
        }

        AccessToken accessToken = AccessToken.c();
        if (accessToken == null) {
            Log.i(TAG, "isLogined: false, accessToken == null");
            return false;
        }

        Log.i(TAG, "isLogined.ccessToken.getExpires" + accessToken.g());
        if (accessToken.n() == true) {
            Log.i(TAG, "isLogined: false, accessToken.isExpired() == true");
            return false;
        }

        Log.i(TAG, "isLogined: true");
        return true;
    }

    public void startLogin() {
        Log.i(TAG, "startLogin...");
        // An existing valid login is reported as success with code 0 straight away, and no
        // callback is registered.
        if (isLogined()) {
            Log.i(TAG, "startLogin Error: isLogined");
            FacebookJniHelper.updateLoginStatus(0, "success");
            return;
        }

        // These calls run only while u_2.F() returns false, so later logins skip them; M reads
        // _activity, so initWithActivity must have set it first.
        if (!u_2.F()) {
            u_2.V("YOUR_FACEBOOK_APP_ID");
            u_2.X("YOUR_FACEBOOK_CLIENT_TOKEN");
            u_2.M(_activity.getApplication());
            u_2.W(true);
        }

        var loginSource = n_2.NATIVE_WITH_FALLBACK;
        w_2.i().u(loginSource);
        var loginList = Arrays.asList("public_profile", "email");

        w_2.i().l(_activity, loginList);
        // Every call that gets this far registers a fresh callback on the shared _callbackManager;
        // its branches send codes 0, 1 and 2, which reach native code on the GL thread.
        w_2.i().q(_callbackManager, new j<x_2>() {
            @Override
            public void onSuccess(x_2 loginResult) {
                FacebookJniHelper.updateLoginStatus(0, "success");
                Log.i(TAG, "startLogin.onSuccess");
            }

            @Override
            public void onCancel() {
                FacebookJniHelper.updateLoginStatus(1, "cancel");
                Log.i(TAG, "startLogin.onCancel");
            }

            @Override
            public void a(@NonNull FacebookException exception) {
                FacebookJniHelper.updateLoginStatus(2, "error");
                Log.i(TAG, "startLogin.onError:" + exception);
            }
        });
    }

    /**
     * Gives outside code the same callback manager instance that the login callbacks are
     * registered on.
     */
    public i_2 getCallbackManager() {
        return _callbackManager;
    }
}
