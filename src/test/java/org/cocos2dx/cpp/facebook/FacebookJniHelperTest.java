/*
 * Checks the static FacebookJniHelper bridge. Login answers reach native code through
 * NativeShadows.calls, and isLogined and getUserId reflect the current AccessToken. start runs the
 * activity start-up, then clears the current token and the calls, so every test begins signed out.
 * login drains the main looper after startLogin and returns a copy of what was reported, clearing
 * the shared list for the next step.
 */
package org.cocos2dx.cpp.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.w_2;

import e0.u_2;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeShadows;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FacebookJniHelperTest {
    /**
     * Status 0 with "success", the single answer expected from a login that goes through.
     */
    private static final String SUCCESS = "FacebookJniHelper.onUpdateLoginStatus(0, success)";

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        AccessToken.setCurrent(null);
        NativeShadows.calls.clear();
    }

    private static List<String> login() {
        FacebookJniHelper.startLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // Copied before clearing, because calls is one shared list.
        List<String> answers = List.copyOf(NativeShadows.calls);
        NativeShadows.calls.clear();
        return answers;
    }

    /**
     * A token for the given user that expires the given number of ms from now; a negative value
     * makes it already expired.
     */
    private static AccessToken token(String userId, long expiresInMs) {
        return new AccessToken("t", userId, Set.of("email"), new Date(System.currentTimeMillis() + expiresInMs));
    }

    @Test
    public void startLoginSignsInOnceAndReportsTheUser() {
        assertEquals(List.of(SUCCESS), login());
        assertTrue(FacebookJniHelper.isLogined());
        String userId = FacebookJniHelper.getUserId();
        assertEquals(AccessToken.c().m(), userId);
        assertFalse(userId.isEmpty());

        // Logging in again while signed in reports success again and keeps the same user id.
        assertEquals(List.of(SUCCESS), login());
        assertEquals(userId, FacebookJniHelper.getUserId());
    }

    @Test
    public void exitLoginSignsOut() {
        login();
        FacebookJniHelper.exitLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FacebookJniHelper.isLogined());
        assertEquals("", FacebookJniHelper.getUserId());
    }

    @Test
    public void cancelAndErrorAreReportedWithoutSigningIn() {
        try {
            // The answer hook is static; the finally block puts SUCCESS back so later tests log in
            // normally.
            w_2.testAnswer = w_2.TestAnswer.CANCEL;
            assertEquals(List.of("FacebookJniHelper.onUpdateLoginStatus(1, cancel)"), login());
            w_2.testAnswer = w_2.TestAnswer.ERROR;
            assertEquals(List.of("FacebookJniHelper.onUpdateLoginStatus(2, error)"), login());
        } finally {
            w_2.testAnswer = w_2.TestAnswer.SUCCESS;
        }
        assertTrue(u_2.F());
        assertFalse(FacebookJniHelper.isLogined());
        assertEquals("", FacebookJniHelper.getUserId());
    }

    @Test
    public void expiredTokenIsNotALoginAndStartLoginSignsInAgain() {
        login();
        // An expired token counts as signed out with an empty user id. The next login replaces it
        // with a user other than 42.
        AccessToken.setCurrent(token("42", -1000));
        assertFalse(FacebookJniHelper.isLogined());
        assertEquals("", FacebookJniHelper.getUserId());

        assertEquals(List.of(SUCCESS), login());
        assertNotEquals("42", FacebookJniHelper.getUserId());
        assertTrue(FacebookJniHelper.isLogined());
    }

    @Test
    public void uninitialisedSdkIsNotALoginAndStartLoginInitialisesIt() {
        u_2.V("app");
        u_2.X("client");
        u_2.M(null); // leaves the SDK uninitialised, whatever ran before
        // An unexpired token is set, yet isLogined is false, so a valid token alone is not a login
        // while the SDK is uninitialised.
        AccessToken.setCurrent(token("42", 60_000));
        assertFalse(FacebookJniHelper.isLogined());

        assertEquals(List.of(SUCCESS), login());
        assertTrue(u_2.F());
        assertNotEquals("42", FacebookJniHelper.getUserId());
    }
}
