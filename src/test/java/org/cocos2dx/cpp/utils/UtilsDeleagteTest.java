/*
 * Tests the UtilsDeleagte singleton on a freshly started AppActivity, covering memory checks,
 * rating, sharing, device info, network type, analytics events, data reset and remote config. The
 * public static helpers shape the simulated device (memory, installed packages, signing
 * certificate) and are called before start when the start-up reads that state. Results are read
 * back from what Robolectric records: started activities, FirebaseAnalytics log lines and stored
 * preferences.
 */
package org.cocos2dx.cpp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsDeleagteTest {
    private static final Uri STORE = Uri.parse("market://details?id=com.calrodex.gamesdk");
    private final UtilsDeleagte utils = UtilsDeleagte.getInstance();

    // Device state for the tests and for GameHost scripts (call org.cocos2dx.cpp.utils.UtilsDeleagteTest.memory 512 2048).
    public static void memory(long availMb, long totalMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Converts megabytes to bytes by shifting 20 bits; e.g. 512 becomes 536870912.
        info.availMem = availMb << 20;
        info.totalMem = totalMb << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(info);
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void sign(String certificateHex) {
        Context app = RuntimeEnvironment.getApplication();
        // Replaces the app package's signatures with one built from the given hex, which
        // getSignatureSHA1 then hashes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(certificateHex)};
    }

    private static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    // FileProvider keeps the roots it read first for the whole JVM; each test has its own folders.
    static void forgetFileProviderRoots() {
        // Package-private so LogDumpHelperTest can clear the same cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach(log -> events.add(log.msg));
        return events;
    }

    /**
     * Takes the next started activity intent, so each call moves on to the next one; it returns
     * null when none is left.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The started intent carries the share intent as its EXTRA_INTENT.
     */
    private static Intent shared() {
        return started().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void memoryFiguresAndRamBucketEvents() {
        // Memory is set before start, which reads it: 512 MB free out of 7500 MB.
        memory(512, 7500);
        start();
        assertEquals(512f, utils.getAvailMemory(), 0f);
        assertEquals(512f, utils.getFreeMemory(), 0f);
        assertEquals("", utils.getMemoryInfo());
        assertFalse(utils.isLowEndPhone());
        // At 7500 MB total, start logs every RAM bucket from 8G down to 2G with the total as
        // value, plus a name event for 6G, in this order.
        assertEquals(List.of("perf_ram_8G {value=7500}", "perf_ram_6G {name=perf_ram_6G}", "perf_ram_6G {value=7500}",
                "perf_ram_4G {value=7500}", "perf_ram_3G {value=7500}", "perf_ram_2G {value=7500}"), events());
    }

    @Test
    public void lowEndNeedsBothBelowRemoteThresholdsAndBucketsFireOnce() {
        memory(512, 2048);
        AppActivity activity = start();
        // 512 of 2048 MB is below both remote thresholds, so the phone is low end and only the 2G
        // bucket fires.
        assertTrue(utils.isLowEndPhone());
        assertEquals(List.of("perf_ram_2G {value=2048}"), events());
        memory(1024, 2048); // available not below low_valid_mem (1024)
        // initWithActivity reads memory again; with one figure at its threshold the phone is no
        // longer low end.
        utils.initWithActivity(activity);
        assertFalse(utils.isLowEndPhone());
        memory(512, 3072); // total not below low_total_mem (3072)
        utils.initWithActivity(activity);
        assertFalse(utils.isLowEndPhone());
        // The 480_mode preference makes the phone low end whatever the memory.
        Cocos2dxHelper.setBoolForKey("480_mode", true);
        assertTrue(utils.isLowEndPhone());
        // The re-inits log no bucket, so the single 2G event from start is all there is.
        assertEquals(1, events().size());
    }

    @Test
    public void rateInAppShowsTheReviewFlowAndStoreOpensTheStorePage() {
        // With the store package installed, in-app rating shows the review flow and starts no
        // activity. The second ReviewManager log line names the package and the activity.
        install("com.android.vending");
        start();
        utils.doRate(true);
        idle();
        assertEquals("Review flow shown for com.calrodex.gamesdk over AppActivity",
                ShadowLog.getLogsForTag("ReviewManager").get(1).msg);
        assertNull(started());
        // doRate(false) opens the store page by its market URI instead.
        utils.doRate(false);
        idle();
        assertEquals(STORE, started().getData());
    }

    @Test
    public void refusedReviewFallsBackToStoreAndPlayServicesPickWebPage() {
        // Without the store package the review is refused, and rating falls back to the market
        // URI.
        start();
        utils.doRate(true);
        idle();
        assertEquals(STORE, started().getData());
        // Once the Play services package is present, the store page opens as a web URL.
        install("com.google.android.gms");
        utils.doRate(false);
        idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.calrodex.gamesdk"), started().getData());
    }

    @Test
    public void shareCopiesAFullPathTakesABareNameFromScreenshots() throws Exception {
        AppActivity activity = start();
        forgetFileProviderRoots();
        File image = new File(activity.getFilesDir(), "shot.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        // A full path is copied to share.png in the external cache and shared from the provider's
        // logs root, with the same bytes.
        utils.doShareImage(image.getPath(), "look", "My title");
        Intent send = shared();
        File copy = new File(activity.getExternalCacheDir(), "share.png");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
        assertEquals(Uri.parse("content://com.calrodex.gamesdk.provider/logs/share.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("image/* look My title", send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT) + " "
                + send.getStringExtra(Intent.EXTRA_SUBJECT));

        // A bare name is looked up in the screenshots folder on external storage; with storage
        // removed, nothing is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        utils.doShareImage("shot.png", "look", "My title");
        assertNull(started());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        utils.doShareImage("shot.png", "look", "My title");
        // With storage mounted, the bare name is shared from the provider's screenshots root.
        assertEquals(Uri.parse("content://com.calrodex.gamesdk.provider/screenshots/shot.png"),
                shared().getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        utils.doShareText("Play with me", "Invite");
        send = shared();
        // Text shares carry type text/plain and the text in EXTRA_TEXT.
        assertEquals("text/plain Play with me", send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openWebUrlViewsTheUrl() {
        start();
        utils.openWebUrl("https://example.com/help");
        // The view intent is started through the main looper, so the looper is idled before the
        // intent is read.
        idle();
        assertEquals(Uri.parse("https://example.com/help"), started().getData());
    }

    @Test
    public void appAndDeviceInfo() {
        AppActivity activity = start();
        // Version and signature are set after start, and the getters still return them, so both
        // are read when called.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.3";
        sign("cafe");
        // Install time comes back empty here.
        assertEquals("", utils.getAppInstallTime());
        assertEquals("2.3", utils.getAppVersion());
        assertTrue(utils.getAppEnvInfo().matches("\\(.+, Android .+, Version 2\\.3, Language .+\\)"));
        // The SHA-1 of the certificate set by sign, as lower-case hex with no separators.
        assertEquals("ac3c34dd3b4d1c52245d8e5cad42987b5027ca3d", utils.getSignatureSHA1(activity));
        assertEquals(Thread.currentThread().getName(), utils.getCurThreadName());
        // The default network in this environment answers the CMWAP code.
        assertEquals(UtilsDeleagte.CMWAP, utils.getAPNType(activity));
    }

    @Test
    public void apnCodes() {
        AppActivity activity = start();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Each row gives network type, extra info and expected code: Wi-Fi 1, mobile with CMNET 3,
        // mobile with cmwap or no extra info 2, ethernet -1.
        Object[][] cases = {{ConnectivityManager.TYPE_WIFI, null, 1}, {ConnectivityManager.TYPE_MOBILE, "CMNET", 3},
                {ConnectivityManager.TYPE_MOBILE, "cmwap", 2}, {ConnectivityManager.TYPE_MOBILE, null, 2},
                {ConnectivityManager.TYPE_ETHERNET, null, -1}};
        for (Object[] c : cases) {
            NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, (int) c[0], 0,
                    true, NetworkInfo.State.CONNECTED);
            shadowOf(network).setExtraInfo((String) c[1]);
            shadowOf(connectivity).setActiveNetworkInfo(network);
            assertEquals(c[0] + " " + c[1], c[2], utils.getAPNType(activity));
        }
        // With no active network the answer is -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, utils.getAPNType(activity));
    }

    @Test
    public void placementAndAnalyticsEvents() {
        start();
        try {
            utils.setPlacement("shop");
            assertEquals("shop", utils.getPlacement());
            utils.logEventName("level_up");
            utils.logEventNameIIIEx("kill", "k", 1, "p", 2, "v", 3);
            // Each event is logged as its name and its parameters in key order; this form takes an
            // int, two strings and two doubles.
            utils.logEventNameISSDD("trade", "w", 4, "t", "gold", "i", "x7", "soul", 1.5, "gold", 2.5);
            utils.recordRewardAdsInfo("AdMob", "unit-9");
            // The recorded network and unit join the placement in the rewarded event, and the
            // amount 5 appears as the double value 5.0.
            utils.logEventAdsReward("gem", 5);
            assertEquals(List.of("level_up {name=level_up}", "kill {k=1, p=2, v=3}",
                    "trade {gold=2.5, i=x7, soul=1.5, t=gold, w=4}", "ad_rewarded_complete {ad_format=RewardedAd, "
                            + "ad_network=AdMob, adunit=unit-9, placement=shop, value=5.0, virtual_currency=gem}"), events());
        } finally {
            // Placement and reward info stay on the singleton, so they are reset even when an
            // assertion fails.
            utils.setPlacement("");
            utils.recordRewardAdsInfo("", "");
        }
    }

    @Test
    public void deleteLocalUserDataClearsTheGameKeysAndRelaunches() {
        AppActivity activity = start();
        Cocos2dxHelper.setIntegerForKey("level", 12);
        utils.deleteLocalUserData();
        // The game's preference file is emptied, and AppActivity is started again.
        assertTrue(activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getAll().isEmpty());
        Intent launch = started();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void remoteConfigValuesAndRemoteMode() throws Exception {
        AppActivity activity = start();
        // initRemoteConfig finishes through the main looper; values come from the defaults, such
        // as low_total_mem 3072.
        utils.initRemoteConfig();
        idle();
        assertEquals(3072, utils.getRemoteInteger("low_total_mem"));
        assertEquals("0.012", utils.getRemoteString("AdLTV_OneDay_Low1"));
        assertFalse(utils.isRemoteMode());
        // Remote mode turns on once a file named remote exists in the files folder, and is then
        // stored as the remote_mode preference as well.
        assertTrue(new File(activity.getFilesDir(), "remote").createNewFile());
        assertTrue(utils.isRemoteMode());
        assertTrue(Cocos2dxHelper.getBoolForKey("remote_mode", false));
    }
}
