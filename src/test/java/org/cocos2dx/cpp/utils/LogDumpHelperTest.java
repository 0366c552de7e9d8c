/*
 * Checks log capture from start to end. Stale content is cleared, and only lines carrying this
 * process's id are copied from the logcat source into logcat.log. The next start keeps that file
 * as dump.log, and sendEmail attaches dump.log through the content provider.
 */
package org.cocos2dx.cpp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

// The log thread, started once a JVM by the first start of AppActivity, streams the file named by LOGCAT_SOURCE.
@RunWith(RobolectricTestRunner.class)
public class LogDumpHelperTest {
    @Test
    public void writesThisProcessLinesAndSendEmailAttachesThePreviousRunsLog() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Clears FileProvider's cached roots so the content URI below is built from this test's
        // folders.
        UtilsDeleagteTest.forgetFileProviderRoots();
        File log = new File(activity.getExternalCacheDir(), "logcat.log");
        Files.write(log.toPath(), "stale\n".getBytes());
        // The stale line written first is there to show that clearLogFile emptied the file.
        UtilsDeleagte.getInstance().clearLogFile();
        // A random word made only of the letters a to f marks this run's lines, so lines from
        // earlier runs in the shared source cannot match.
        String word = UUID.randomUUID().toString().replaceAll("[^a-f]", "");
        String mine = "I/Game(" + android.os.Process.myPid() + "): mine " + word;
        // Appends one line without this process id and one tagged with it; the assertions expect
        // only the second to be copied.
        Files.write(Paths.get(System.getenv("LOGCAT_SOURCE")), ("I/Other: other " + word + "\n" + mine + "\n").getBytes(),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        String written = "";
        // The log thread runs on its own, so the file is read every 100 ms for up to 15 seconds
        // until the marked line appears.
        for (long end = System.currentTimeMillis() + 15000; !written.contains(mine) && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(written, written.contains(mine));
        assertFalse(written, written.contains("other " + word) || written.contains("stale"));

        // The next start of the program keeps this log as dump.log and begins a new one.
        LogDumpHelper next = new LogDumpHelper();
        next.initWithActivity(activity);
        next.stopLogs();
        // run is called directly on this thread after stopLogs. Afterwards the shared instance's
        // log file is dump.log, and it holds the marked line.
        next.run();
        File dump = new File(activity.getExternalCacheDir(), "dump.log");
        assertEquals(dump, LogDumpHelper.getInstance().getLogFile());
        assertTrue(new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8).contains(mine));

        UtilsDeleagte.getInstance().sendEmail("dev@example.com", "Bug", "It broke");
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity's intent wraps the email intent, which is read from EXTRA_INTENT.
        Intent send = shadowOf(activity.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertArrayEquals(new String[] {"dev@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The attachment is dump.log under the provider's logs path.
        assertEquals(Uri.parse("content://com.calrodex.gamesdk.provider/logs/dump.log"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
