/*
 * Drives AdjustDelegate against the real Adjust library in its sandbox environment and reads
 * Adjust's own log lines to see what reached it. Before each test it grants INTERNET, starts
 * AppActivity, tears down any earlier Adjust instance, and only then sets sandbox and initializes.
 * Afterwards it restores production, the open state and a torn-down Adjust, because the delegate
 * is a shared singleton.
 */
package org.cocos2dx.cpp.adjust;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustTestOptions;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Adjust's own log (tag "Adjust") shows what reached it; it logs from its worker threads, in sandbox only. */
@RunWith(RobolectricTestRunner.class)
public class AdjustDelegateTest {
    /**
     * A singleton, so settings changed here outlive the test unless restore puts them back.
     */
    private final AdjustDelegate delegate = AdjustDelegate.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    private static List<String> log(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(start))
                .collect(Collectors.toList());
    }

    private static void awaitAdjustLog(String line) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about 5 s in all, because Adjust logs from its
        // own threads.
        for (int i = 0; i < 100 && log("Adjust", line).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Expects exactly one matching line, so a duplicate fails as surely as a missing one.
        assertEquals(List.of(line), log("Adjust", line));
    }

    /** Adjust keeps one instance per process; its test options tear it down. */
    private void tearDownAdjust() {
        AdjustTestOptions options = new AdjustTestOptions();
        options.teardown = true;
        options.context = app;
        Adjust.setTestOptions(options);
    }

    @Before
    public void startInSandbox() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The teardown comes before setting up, so this test starts a fresh Adjust and not the one
        // an earlier test left running.
        tearDownAdjust();
        // The environment is set before initWithApplication; Adjust logs in sandbox only, and
        // these tests depend on its log.
        delegate.setEnvironment(AdjustConfig.ENVIRONMENT_SANDBOX);
        delegate.initWithApplication(app);
    }

    @After
    public void restore() {
        delegate.setEnvironment(AdjustConfig.ENVIRONMENT_PRODUCTION);
        delegate.setOpenState(true);
        tearDownAdjust();
    }

    @Test
    public void startsAdjustTracksRevenueAndStopsWhenClosed() throws Exception {
        awaitAdjustLog("Delay start configured");
        delegate.onActivityPaused(activity);
        // A pause and resume in between must not stop the revenue event below from reaching
        // Adjust.
        delegate.onActivityResumed(activity);
        delegate.trackRevenueEvent("coins_1000", 0.99, "USD", "order-1");
        // Adjust prints the amount with five decimals: 0.99 becomes "0.99000".
        awaitAdjustLog("Buffered event (0.99000 USD, 're7y8g')");
        delegate.doAdmobPaidEvent(0.0015, "USD");
        delegate.setOpenState(false);
        delegate.doAdmobPaidEvent(0.0025, "USD");
        // Only the paid event sent before setOpenState(false) was logged; the one sent after it
        // left no line.
        assertEquals(List.of("doAdmobPaidEvent: val:0.0015currencyCode:USD"), log("AdjustDelegate", "doAdmobPaidEvent"));
        // purchases are tracked whatever the state
        delegate.trackRevenueEvent("coins_1000", 1.99, "USD", "order-2");
        awaitAdjustLog("Buffered event (1.99000 USD, 're7y8g')");
    }
}
