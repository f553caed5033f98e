package com.sd.quantum.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sd.quantum.stub.StubServer;
import com.sd.quantum.stub.device.FakeEarbud;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What Android and a person do for the app under Robolectric: starts the server stand-in, launches
 * a screen and the screens it asks for, lets the main looper run, and reads the stand-in's console
 * (the SMS and captcha codes a person would read).
 */
public final class AppHost {

    private AppHost() {
    }

    public static StubServer server() {
        try {
            return StubServer.ensureStarted();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object earbudApp;
    private static FakeEarbud earbud;

    /** The earbud stand-in, paired with this test's phone. */
    public static FakeEarbud earbud() {
        if (earbudApp != RuntimeEnvironment.getApplication()) {
            earbudApp = RuntimeEnvironment.getApplication();
            earbud = FakeEarbud.install();
        }
        return earbud;
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        server();
        earbud();
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Lets the looper run for the given time, then starts the screen the app asked for, if any. */
    public static Activity follow(Activity current, long millis) throws ClassNotFoundException {
        idle(millis);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? current : start(next);
    }

    /** Waits (up to 10 s) until the app asks for another screen, and starts it. */
    public static Activity waitForScreen(Activity current) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper while background work (network, device) goes on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last value the server printed after the given prefix, e.g. "your sign-in code is ". */
    public static String lastPrinted(String marker) {
        return lastPrinted(marker, 0);
    }

    /** The same, among the lines printed from the given console position on (null if none yet). */
    public static String lastPrinted(String marker, int from) {
        List<String> console = server().console;
        for (int i = console.size() - 1; i >= from; i--) {
            int at = console.get(i).indexOf(marker);
            if (at >= 0) {
                return console.get(i).substring(at + marker.length()).trim();
            }
        }
        return null;
    }

    /** The first view of the given type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
