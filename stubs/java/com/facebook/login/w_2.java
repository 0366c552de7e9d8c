// Stand-in for the Facebook SDK's LoginManager: a local sign-in that answers on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import e0.i_2;
import e0.j;
import e0.u_2;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class w_2 {
    public enum TestAnswer { SUCCESS, CANCEL, ERROR }

    // Test hook, set only by tests: how the following logins answer (SUCCESS unless a test sets CANCEL or ERROR).
    public static TestAnswer testAnswer = TestAnswer.SUCCESS;

    private static final String TAG = "LoginManager";
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);
    private static final long FIRST_USER_ID = 100000000000001L;
    private static w_2 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private n_2 loginBehavior = n_2.NATIVE_WITH_FALLBACK;
    private i_2 callbackManager;
    private j<x_2> callback;
    private long nextUserId = FIRST_USER_ID;

    public static synchronized w_2 i() {
        if (instance == null) {
            instance = new w_2();
        }
        return instance;
    }

    // Sets the login behaviour.
    public void u(n_2 behavior) {
        loginBehavior = behavior;
    }

    // Logs in with the permissions; the answer goes, after this returns, to the registered callback.
    public void l(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logIn " + permissions + " (" + loginBehavior + ")");
        Set<String> granted = new LinkedHashSet<>(permissions);
        TestAnswer answer = testAnswer;
        mainHandler.post(() -> answer(answer, granted));
    }

    // Registers the callback that receives login answers.
    public void q(i_2 manager, j<x_2> loginCallback) {
        callbackManager = manager;
        callback = loginCallback;
    }

    // Logs out: clears the current token.
    public void m() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrent(null);
    }

    private void answer(TestAnswer answer, Set<String> granted) {
        if (callback == null || callbackManager == null) {
            Log.w(TAG, "login answer dropped: no callback registered");
            return;
        }
        if (!u_2.F()) {
            callback.a(new FacebookException("The SDK has not been initialized"));
            return;
        }
        if (answer == TestAnswer.CANCEL) {
            callback.onCancel();
            return;
        }
        if (answer == TestAnswer.ERROR) {
            callback.a(new FacebookException("Login failed"));
            return;
        }
        String userId = String.valueOf(nextUserId++);
        Date expires = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId, granted, expires);
        AccessToken.setCurrent(token);
        Log.i(TAG, "logged in as " + userId);
        callback.onSuccess(new x_2(token, granted));
    }
}
