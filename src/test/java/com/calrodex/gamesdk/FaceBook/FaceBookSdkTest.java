/*
 * Checks that FaceBookSdk logs app events once it has an activity and drops them after init with
 * none. Events are read back as AppEventsLogger log lines.
 */
package com.calrodex.gamesdk.FaceBook;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FaceBookSdkTest {
    private static List<String> events() {
        return ShadowLog.getLogsForTag("AppEventsLogger").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void logsEventsAfterInitAndDropsThemBefore() {
        // Setting up the activity runs onCreate, which calls FaceBookSdk.init with it.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("item", "sword");
        bundle.putInt("price", 3);
        FaceBookSdk.logEvent("level_up");
        FaceBookSdk.logEvent("purchase", bundle);
        assertEquals(List.of("event level_up", "event purchase {item=sword, price=3}"), events());

        try {
            FaceBookSdk.init(null, false); // no activity, as before the start's init
            FaceBookSdk.logEvent("level_up");
            FaceBookSdk.logEvent("purchase", bundle);
            // Still two: nothing was logged after init with null.
            assertEquals(2, events().size());
        } finally {
            // FaceBookSdk is set up through a static init, so the activity is given back for the
            // tests that follow.
            FaceBookSdk.init(activity, false);
        }
    }
}
