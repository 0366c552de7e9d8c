/*
 * Starts AppActivity under Robolectric and checks that CallbackManager's ad callbacks reach
 * GameEngineAdapter's native methods, which NativeShadows records in call order with their
 * arguments.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import com.calrodex.gamesdk.BaseSdk.CallbackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startsAndRelaysEngineCallbacksToNative() {
        // The recorded calls sit in one static list that all tests share, so it is emptied first
        // and only this test's calls are counted.
        NativeShadows.calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        CallbackManager.onFullAdClosed(-1);
        CallbackManager.onPaidEvent(0.25, "USD", "unit-7", "AdMob");
        assertEquals(List.of("GameEngineAdapter.onFullAdClosedNative(-1)",
                "GameEngineAdapter.onPaidEventNative(0.25, USD, unit-7, AdMob)"), NativeShadows.calls);
    }
}
