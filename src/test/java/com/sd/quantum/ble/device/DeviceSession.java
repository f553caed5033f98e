package com.sd.quantum.ble.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.ble.AppHost;
import com.sd.quantum.ble.R;
import com.sd.quantum.ble.activity.V5MainActivity;
import com.sd.quantum.ble.activity.V5SearchDeviceActivity;
import com.sd.quantum.ble.model.ConnectedBluetooth;
import com.sd.quantum.ble.table.LocalConnectedDevice;
import com.sd.quantum.stub.AccountRoutes;
import com.sd.quantum.stub.DeviceRoutes;
import com.sd.quantum.stub.StubServer;

import java.util.List;

import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.AppSignatureChecker;
import unnamed.ThreadBoundTask;
import unnamed.BluetoothHeadsetManager;
import unnamed.BoxOtaUpgrader;
import unnamed.DeviceAddress;
import unnamed.SettingsHelper;
import unnamed.ZkUpgrader;

/** A logged-in phone with Bluetooth permissions, and the earbud connected through the app's search screen. */
public final class DeviceSession {

    /** The card's left and right battery texts (V5BudsStateController). */
    static final int LEFT_LEVEL = 2131362780, RIGHT_LEVEL = 2131362781;
    /** What listened to the app's events before the first screen opened here. */
    private static List<ThreadBoundTask> listeners;
    /** The card bind() bound to the account. */
    private static String boundCard;

    private DeviceSession() {
    }

    /** An account the server stand-in knows, saved where the app keeps its session. */
    static void signIn(String phone) {
        StubServer server = AppHost.server();
        ((AccountRoutes) server.areas.get("AccountRoutes")).accounts.add(phone);
        server.tokenToAccount.put("token-" + phone, phone);
        Application app = RuntimeEnvironment.getApplication();
        SettingsHelper.setAccountToken(app, "token-" + phone);
        SettingsHelper.setRefreshToken(app, "refresh-" + phone);
        SettingsHelper.setUserAccount(app, phone);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * Screens are never destroyed here, so the app's process-wide links, upgrades and remembered
     * earbud outlive a test: closed and forgotten the way the app does it (after each device test,
     * and before one, for tests of other areas), as on a phone that has not connected an earbud.
     */
    public static void forget() {
        // a new start of the app: no screen of an earlier one listens, no card is verified yet
        if (listeners == null) {
            listeners = AppHost.subscribers();
        }
        AppHost.unsubscribeSince(listeners);
        AppSignatureChecker.verified = false;
        if (boundCard != null) {
            // the server stand-in is shared by the tests that follow: the card bind() bound is free again
            ((DeviceRoutes) AppHost.server().areas.get("DeviceRoutes")).bindings.remove(boundCard);
            boundCard = null;
        }
        BluetoothHeadsetManager.getInstance(RuntimeEnvironment.getApplication()).connectTo("");
        ZkUpgrader.reset();
        BoxOtaUpgrader.stop();
        LitePal.deleteAll(LocalConnectedDevice.class);
        AppHost.waitFor(() -> !DeviceAddress.isConnected());
        AppHost.idle(1000); // the screens hear of the drop now, not after the next connect
    }

    static V5MainActivity main(int generation) throws Exception {
        return main("1380000000" + generation, generation);
    }

    static V5MainActivity main(String phone, int generation) throws Exception {
        AppHost.earbud().generation = generation;
        forget();
        signIn(phone);
        V5MainActivity main = AppHost.launch(V5MainActivity.class);
        AppHost.idle(1000);
        return main;
    }

    /** The search screen opened from the earbud card, once it lists the earbud. */
    static V5SearchDeviceActivity search(Activity main) throws Exception {
        main.findViewById(R.id.showChatView).performClick();
        V5SearchDeviceActivity search = (V5SearchDeviceActivity) AppHost.waitForScreen(main);
        ListView list = search.findViewById(R.id.bod);
        AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
        ConnectedBluetooth found = (ConnectedBluetooth) list.getAdapter().getItem(0);
        assertEquals(AppHost.earbud().address, found.address);
        return search;
    }

    /** Main screen, connected (a tap on the listed earbud), showing its battery and knowing its card. */
    static V5MainActivity connected(int generation) throws Exception {
        return connected(main(generation));
    }

    static V5MainActivity connected(V5MainActivity main) throws Exception {
        V5SearchDeviceActivity search = search(main);
        ListView list = search.findViewById(R.id.bod);
        list.getAdapter().getView(0, null, list).performClick();
        TextView left = main.findViewById(LEFT_LEVEL);
        AppHost.waitFor(() -> search.isFinishing() && left.getText().toString().startsWith("L/") && !AppConfig.deviceId.isEmpty());
        return main;
    }

    /**
     * From the start: the account signed in, the main screen, the earbud connected through the
     * search screen and its card verified by the app (a card without keys filled first).
     */
    public static V5MainActivity verified(String phone, int generation) throws Exception {
        V5MainActivity main = connected(main(phone, generation));
        AppHost.waitFor(AppSignatureChecker::isVerified);
        return main;
    }

    /** The earbud's card bound to the signed-in account: info screen, its bind screen, bind (unless it is). */
    public static void bind(V5MainActivity main) throws Exception {
        Thread.sleep(600); // the card takes one tap per 500 ms
        main.findViewById(R.id.setBatteryView).performClick();
        Activity info = AppHost.waitForScreen(main);
        info.findViewById(R.id.scan_code).performClick();
        Activity bind = AppHost.waitForScreen(info);
        if (bind.getString(R.string.bind).equals(text(bind, R.id.bt_bind))) {
            bind.findViewById(R.id.bt_bind).performClick();
            AppHost.waitFor(bind::isFinishing);
        }
        boundCard = AppConfig.deviceId;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
