/*
 * Static helpers that tests chain together. launch starts the StubServer and FakeEarbud before
 * building a screen; follow and waitForScreen take the next started Intent off Robolectric's queue
 * and build that screen; lastPrinted reads codes from the server's console list. signIn and
 * logInWithSms both put a session into SettingsHelper, the first by seeding the server's maps
 * directly, the second by going through its HTTP routes. earbudApp and Gallery.app remember the
 * Application they were set up for, so a new test application gets a fresh earbud and media
 * provider. setOnline changes both the reported network and the JVM's ProxySelector.
 */
package com.sd.quantum.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sd.quantum.stub.AccountRoutes;
import com.sd.quantum.stub.StubServer;
import com.sd.quantum.stub.device.FakeEarbud;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pair;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

import unnamed.EventBus;
import unnamed.ThreadedPublisher;
import unnamed.SettingsHelper;
import unnamed.ThreadBoundTask;

/**
 * What Android and a person do for the app under Robolectric: starts the server stand-in, launches
 * a screen and the screens it asks for, lets the main looper run, and reads the stand-in's console
 * (the SMS and captcha codes a person would read).
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * A start failure surfaces as IllegalStateException, so callers need no throws clause.
     */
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
        // Robolectric creates a new Application for each test, so a changed application means a
        // new test and the earbud is installed again; within one test the same FakeEarbud is
        // returned.
        if (earbudApp != RuntimeEnvironment.getApplication()) {
            earbudApp = RuntimeEnvironment.getApplication();
            earbud = FakeEarbud.install();
        }
        return earbud;
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        server();
        earbud();
        // setup takes the screen through create, start and resume, so its views exist on return.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Lets the looper run for the given time, then starts the screen the app asked for, if any. */
    public static Activity follow(Activity current, long millis) throws ClassNotFoundException {
        // Delayed posts such as a splash timer run during this idle; the Intent taken here is
        // removed from Robolectric's queue, so a later call does not see it again.
        idle(millis);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? current : start(next);
    }

    /** Waits (up to 30 s) until the app asks for another screen, and starts it. */
    public static Activity waitForScreen(Activity current) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        // The Intent is kept in the array because getNextStartedActivity removes it from the
        // queue; asking again after the wait would not return it.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the Intent's component, and the Intent goes to the builder so the
        // new screen sees its extras.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper while background work (network, device) goes on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline counts real wall-clock time, not the looper's simulated clock.
        long end = System.currentTimeMillis() + 60_000; // a loaded machine is slow
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the main looper by 50 ms of simulated time, then sleeps 20 ms of
            // real time so network and device threads can post their results.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What listens to the app's events (EventBus): screens subscribe as they open and, never destroyed here, stay. */
    public static List<ThreadBoundTask> subscribers() {
        List<ThreadBoundTask> all = new ArrayList<>();
        // Each registry value pairs publishers with tasks; only the task list is gathered, so a
        // listener registered under several keys appears once per key.
        for (Pair<List<ThreadedPublisher>, List<ThreadBoundTask>> entry : EventBus.getPublicationManager().registry.values()) {
            all.addAll(entry.second);
        }
        return all;
    }

    /** The listeners subscribed since the given list was taken leave, as their screens would on closing. */
    public static void unsubscribeSince(List<ThreadBoundTask> before) {
        for (ThreadBoundTask listener : subscribers()) {
            // Membership goes by equals against the earlier snapshot; listeners present before
            // stay subscribed.
            if (!before.contains(listener)) {
                EventBus.getPublicationManager().unsubscribe(listener);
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
        // Scans from the newest line back to index from inclusive, so the latest match wins;
        // example: lines ending "code is 1111" then "code is 2222" give "2222".
        for (int i = console.size() - 1; i >= from; i--) {
            int at = console.get(i).indexOf(marker);
            if (at >= 0) {
                // Only the text after the first occurrence of the marker on that line is kept,
                // trimmed.
                return console.get(i).substring(at + marker.length()).trim();
            }
        }
        return null;
    }

    /** The first view of the given type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself is tested first, so a matching root is returned without looking at its
        // children.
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
        // The token is derived from the account, e.g. "token-13800000001", and the server's map
        // sends it back to this account on authenticated calls.
        String token = "token-" + account;
        server.tokenToAccount.put(token, account);
        ((AccountRoutes) server.areas.get("AccountRoutes")).accounts.add(account);
        Context app = RuntimeEnvironment.getApplication();
        SettingsHelper.setUserAccount(app, account);
        SettingsHelper.setAccountToken(app, token);
        SettingsHelper.setRefreshToken(app, "refresh-" + account);
        // Switches LitePal to a database named after the account, so rows written afterwards land
        // in that account's database.
        LitePal.use(LitePalDB.fromDefault(account));
        return token;
    }

    /** Starts the services the app asked for, as Android would: create, then onStartCommand. */
    public static void startServices() throws ClassNotFoundException {
        Intent intent;
        // Drains the queue of started-service Intents; each call removes one, so the loop ends
        // once all have been started.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // onStartCommand gets flags 0 and start id 1.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /**
     * A logged-in session the splash accepts: signs the phone in through the stand-in's own routes
     * (captcha, SMS code, login) and saves the tokens where the app keeps them, as its login screens do.
     */
    public static void logInWithSms(String phone) throws IOException {
        server();
        // The server.url system property overrides the default local address.
        String root = System.getProperty("server.url", "http://127.0.0.1:7000") + AccountRoutes.ACCOUNT;
        OkHttpClient http = new OkHttpClient();
        String uuid = json(http, new Request.Builder().url(root + "img_code").build())
                .getAsJsonObject("data").get("uuid").getAsString();
        // Must follow the img_code call: the server prints the captcha under this uuid, and it is
        // read back from the console.
        String captcha = lastPrinted("captcha " + uuid + ": ");
        String vcode = "{\"requestSn\":\"1\",\"data\":{\"account\":\"" + phone + "\",\"uuid\":\"" + uuid
                + "\",\"imgcode\":\"" + captcha + "\",\"type\":\"SMS\"}}";
        json(http, new Request.Builder().url(root + "vcode")
                .post(RequestBody.create(vcode, MediaType.get("application/json"))).build());
        RequestBody form = new FormBody.Builder().add("scope", "server").add("social", phone)
                .add("verifycode", lastPrinted("your sign-in code is ")).build();
        JsonObject tokens = json(http, new Request.Builder().url(root + "login")
                .header("Authorization", AccountRoutes.CLIENT_AUTH).post(form).build()).getAsJsonObject("data");
        Context app = RuntimeEnvironment.getApplication();
        SettingsHelper.setAccountToken(app, tokens.getAsJsonObject("accessToken").get("tokenValue").getAsString());
        SettingsHelper.setRefreshToken(app, tokens.getAsJsonObject("refreshToken").get("tokenValue").getAsString());
        SettingsHelper.setUserAccount(app, phone);
    }

    private static JsonObject json(OkHttpClient http, Request request) throws IOException {
        try (Response response = http.newCall(request).execute()) {
            // The body is parsed as a JSON object whatever the HTTP status; try-with-resources
            // closes the Response.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Hands the result a finished screen set back to the screen (or its fragment) that asked for it. */
    public static void returnResult(Activity caller, Activity finished) {
        // The finished screen's own Intent is passed as the request Intent, so Robolectric can
        // match it to the request the caller made.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // The 100 ms idle lets the caller handle the result before this returns.
        idle(100);
    }

    /** The person allows the app all-files access (asked about the phone's first storage volume). */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an external storage directory so Environment lookups find a volume.
        ShadowEnvironment.addExternalDir("emulated/0");
    }

    /** A photo in the phone's gallery: a JPEG file in Pictures, listed by the media store stand-in. */
    public static File addPhoto(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, name);
        byte[] jpeg = new byte[2048];
        // The first two bytes are the JPEG start-of-image marker; the other 2046 bytes stay zero.
        jpeg[0] = (byte) 0xFF;
        jpeg[1] = (byte) 0xD8;
        Files.write(photo.toPath(), jpeg);
        // The provider is set up once per test application: the list is cleared and the provider
        // registered again when the list is empty or the Application has changed.
        if (Gallery.files.isEmpty() || Gallery.app != RuntimeEnvironment.getApplication()) {
            Gallery.files.clear();
            Gallery.app = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        }
        Gallery.files.add(photo);
        return photo;
    }

    /** The phone's media store, listing the photos added with addPhoto. */
    public static class Gallery extends ContentProvider {
        static final List<File> files = new ArrayList<>();
        static Object app;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uri, selection, arguments and order are ignored: every added file becomes one row,
            // with columns in the order requested.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // _id is the 1-based position in files and unknown columns get 0; example: the
                    // second photo, asked for _id and _display_name, yields 2 and its file name.
                    row[c] = column.equals("_id") ? i + 1 : column.equals("_data") ? file.getPath()
                            : column.equals("mime_type") ? "image/jpeg" : column.equals("_size") ? file.length()
                            : column.equals("title") || column.equals("_display_name") ? file.getName() : 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The selector in place when this class loads, put back when going online.
     */
    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** Takes the phone off the network or back on: no active network, and connections fail. */
    public static void setOnline(boolean online) throws IOException {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Offline clears the active network entirely rather than reporting it as disconnected.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (online) {
            ProxySelector.setDefault(DIRECT);
            return;
        }
        int closed;
        // A free port is taken and released at once, so most likely nothing listens there and
        // connections through the proxy are refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            closed = probe.getLocalPort();
        }
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed));
        // Every URI goes through that proxy; connectFailed does nothing, so a failure reaches the
        // app only as its own IOException.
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
