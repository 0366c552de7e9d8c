/*
 * Runs AppActivity from a script of commands. Before the activity starts, it grants the
 * permissions the manifest requests and signs the app with a debug certificate. Each non-blank,
 * non-comment line is echoed, run, and followed by report, which lets the main looper run, then
 * prints and clears the recorded native calls and drains the started activities. An exception in a
 * command is printed, and the script goes on to the next line. "call" finds a method by reflection
 * from its name and its count of non-Context parameters; it fills Context parameters with the
 * activity, and on an instance method it uses the class's static getInstance.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.cocos2dx.cpp.utils.UtilsDeleagteTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's native side, played from a script (-Dgame.script=FILE): it starts AppActivity, then
 * runs one command a line (call, wait, click, shot, # comment) and prints the native callbacks and
 * the activities the program started. Run through Maven as the README says; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {
    /**
     * Set once in run and then shared: call passes it for Context parameters, click and shot
     * search its window, and report reads its application's started activities.
     */
    private AppActivity activity;

    @Test
    public void run() throws Exception {
        // Sends Android log lines to standard output, so they appear between the echoed commands
        // and the "native" lines.
        ShadowLog.stream = System.out;
        // as installing the app does: grant the permissions its manifest requests (Adjust needs INTERNET)
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS is needed here; without it, requestedPermissions is not filled in.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // and sign it, as a debug build is, with the key of target/debug.keystore
        UtilsDeleagteTest.sign(new Signature(debugCertificate()).toCharsString());
        // setup drives the activity through create, start and resume, so its views are attached
        // before the first command runs.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Prints what start-up itself called or started, before the first command runs.
        report();
        // The game.script property must name a readable file; the whole file is read before any
        // command runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("game.script")))) {
            // Trimming and splitting on runs of whitespace turn "call A.b 1  x" into [call, A.b,
            // 1, x]; a blank line gives [""], which the next check skips.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                // A missing argument ends in an ArrayIndexOutOfBoundsException, which is printed
                // like any other error.
                run(words);
            } catch (Exception e) {
                // Method.invoke wraps what the called method throws in an
                // InvocationTargetException, so the cause is printed to show the real exception.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error " + cause);
            }
            // It also runs after a failed command, so callbacks posted before the failure are
            // still printed.
            report();
        }
    }

    private void run(String[] words) throws Exception {
        switch (words[0]) {
            case "call":
                call(words[1], Arrays.copyOfRange(words, 2, words.length));
                break;
            case "wait":
                // The seconds may be fractional: "wait 1.5" advances the main looper's clock by
                // 1500 ms and runs each task that falls due on the way.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                break;
            case "click":
                View root = activity.getWindow().getDecorView();
                // The id is looked up by name in the app's own package, so "click btn_ok" needs a
                // resource id named btn_ok.
                View view = root.findViewById(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
                if (view == null) {
                    throw new IllegalArgumentException("no view " + words[1]);
                }
                // isShown is false if the view or any of its ancestors is not visible, so a view a
                // user could not see cannot be clicked.
                if (!view.isShown()) {
                    throw new IllegalStateException("view " + words[1] + " is not shown");
                }
                view.performClick();
                break;
            case "shot":
                View decor = activity.getWindow().getDecorView();
                // The bitmap takes the decor view's size; a view that was never laid out has zero
                // size, and createBitmap then throws, which shows up as an error line.
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                // The class runs in NATIVE graphics mode, so draw paints real pixels here.
                decor.draw(new android.graphics.Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(words[1])) {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** The certificate of the debug key, made once with keytool as the Android build makes its own. */
    private static byte[] debugCertificate() throws Exception {
        // The path is relative to the working directory, so the key file lands in the build's
        // target folder.
        File keystore = new File("target/debug.keystore");
        if (!keystore.exists()) {
            // The key is made only when the file is missing, so later runs reuse the same key and
            // certificate; waitFor blocks until keytool ends, and its output is discarded.
            new ProcessBuilder("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "android",
                    "-alias", "androiddebugkey", "-keyalg", "RSA", "-validity", "10000", "-dname", "CN=Android Debug,O=Android,C=US")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        }
        // The store password and the alias must match the ones keytool was given above; getEncoded
        // returns the certificate's DER bytes, which Signature wraps.
        return KeyStore.getInstance(keystore, "android".toCharArray()).getCertificate("androiddebugkey").getEncoded();
    }

    /** Invokes Class.method as JNI would, converting the arguments to the parameter types. */
    private void call(String target, String[] args) throws Exception {
        // The split is at the last dot: "org.cocos2dx.cpp.ads.AdsJniHelper.initAds" gives the
        // class org.cocos2dx.cpp.ads.AdsJniHelper and the method initAds. A target with no dot
        // makes substring throw.
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot));
        // Declared methods include private ones but not inherited ones, and the first match by
        // name and argument count is used; among overloads with the same count, which one wins
        // depends on the order reflection returns them in.
        for (Method method : type.getDeclaredMethods()) {
            if (!method.getName().equals(target.substring(dot + 1)) || textParameters(method) != args.length) {
                continue;
            }
            List<Object> values = new ArrayList<>();
            int next = 0;
            for (Class<?> p : method.getParameterTypes()) {
                // Context parameters take the activity and use up no script argument: for
                // m(Context, int, String) with [3, x], the values are [activity, 3, "x"].
                values.add(Context.class.isAssignableFrom(p) ? activity : convert(p, args[next++]));
            }
            method.setAccessible(true);
            Object self = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                // An instance method works only if its class declares a no-argument static
                // getInstance; otherwise getDeclaredMethod throws NoSuchMethodException.
                Method getInstance = type.getDeclaredMethod("getInstance");
                getInstance.setAccessible(true);
                self = getInstance.invoke(null);
            }
            Object result = method.invoke(self, values.toArray());
            // A non-void result is printed even when it is null, as "return null".
            if (method.getReturnType() != void.class) {
                System.out.println("return " + result);
            }
            return;
        }
        // Reached only when no declared method has both the name and that many non-Context
        // parameters.
        throw new NoSuchMethodException(target + " with " + args.length + " arguments");
    }

    /**
     * Counts the arguments a script line must supply; Context parameters are left out because call
     * fills them itself.
     */
    private static int textParameters(Method method) {
        int count = 0;
        for (Class<?> p : method.getParameterTypes()) {
            if (!Context.class.isAssignableFrom(p)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only these types can come from script text, and nothing is null-checked. A malformed number
     * throws NumberFormatException, and Boolean.parseBoolean gives false for any text other than
     * "true" in any case.
     */
    private static Object convert(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == String.class) return text;
        throw new IllegalArgumentException("no argument of type " + type.getSimpleName());
    }

    /** Lets what is due run, then prints the native callbacks and the started activities. */
    private void report() {
        // idle runs the tasks that are already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : NativeShadows.calls) {
            System.out.println("native " + call);
        }
        // Cleared after printing so that each call is printed only once.
        NativeShadows.calls.clear();
        Intent started;
        // Each getNextStartedActivity call removes one recorded intent, and the loop stops when it
        // returns null. An action, data or type that is not set prints as "null".
        while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started " + started.getAction() + " " + started.getData() + " " + started.getType()
                    + " " + (started.getExtras() == null ? "[]" : new ArrayList<>(started.getExtras().keySet())));
        }
    }
}
