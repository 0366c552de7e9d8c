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

/**
 * The log thread is started once a JVM, by whichever test starts AppActivity first; it streams the
 * file the surefire setting LOGCAT_SOURCE names, so this test feeds that file.
 */
@RunWith(RobolectricTestRunner.class)
public class LogDumpHelperTest {
    @Test
    public void writesThisProcessLinesAndSendEmailAttachesThePreviousRunsLog() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        File log = new File(activity.getExternalCacheDir(), "logcat.log");
        Files.write(log.toPath(), "stale\n".getBytes());
        UtilsDeleagte.getInstance().clearLogFile();
        String word = UUID.randomUUID().toString().replaceAll("[^a-f]", "");
        String mine = "I/Game(" + android.os.Process.myPid() + "): mine " + word;
        Files.write(Paths.get(System.getenv("LOGCAT_SOURCE")), ("I/Other: other " + word + "\n" + mine + "\n").getBytes(),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        String written = "";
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
        next.run();
        File dump = new File(activity.getExternalCacheDir(), "dump.log");
        assertEquals(dump, LogDumpHelper.getInstance().getLogFile());
        assertTrue(new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8).contains(mine));

        UtilsDeleagte.getInstance().sendEmail("dev@example.com", "Bug", "It broke");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"dev@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug It broke", send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.calrodex.gamesdk.provider/logs/dump.log"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals(Uri.parse("mailto:"), send.getSelector().getData());
    }
}
