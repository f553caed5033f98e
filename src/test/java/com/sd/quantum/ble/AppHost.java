package com.sd.quantum.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.sd.quantum.stub.AccountRoutes;
import com.sd.quantum.stub.StubServer;
import com.sd.quantum.stub.device.FakeEarbud;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

import unnamed.SettingsHelper;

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

    /** A signed-in session for the account: the stand-in knows its token and the app has it saved. */
    public static String signIn(String account) {
        StubServer server = server();
        String token = "token-" + account;
        server.tokenToAccount.put(token, account);
        ((AccountRoutes) server.areas.get("AccountRoutes")).accounts.add(account);
        Context app = RuntimeEnvironment.getApplication();
        SettingsHelper.setUserAccount(app, account);
        SettingsHelper.setAccountToken(app, token);
        SettingsHelper.setRefreshToken(app, "refresh-" + account);
        LitePal.use(LitePalDB.fromDefault(account));
        return token;
    }

    /** Starts the services the app asked for, as Android would: create, then onStartCommand. */
    public static void startServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** Takes the phone off the network or back on: no active network, and connections fail. */
    public static void setOnline(boolean online) throws IOException {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (online) {
            ProxySelector.setDefault(DIRECT);
            return;
        }
        int closed;
        try (ServerSocket probe = new ServerSocket(0)) {
            closed = probe.getLocalPort();
        }
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
