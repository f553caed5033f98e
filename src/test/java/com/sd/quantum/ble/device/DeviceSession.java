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
import com.sd.quantum.stub.StubServer;

import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.BluetoothHeadsetManager;
import unnamed.BoxOtaUpgrader;
import unnamed.DeviceAddress;
import unnamed.SettingsHelper;
import unnamed.ZkUpgrader;

/** A logged-in phone with Bluetooth permissions, and the earbud connected through the app's search screen. */
final class DeviceSession {

    /** The card's left and right battery texts (V5BudsStateController). */
    static final int LEFT_LEVEL = 2131362780, RIGHT_LEVEL = 2131362781;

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
    static void forget() {
        BluetoothHeadsetManager.getInstance(RuntimeEnvironment.getApplication()).connectTo("");
        ZkUpgrader.reset();
        BoxOtaUpgrader.stop();
        LitePal.deleteAll(LocalConnectedDevice.class);
        AppHost.waitFor(() -> !DeviceAddress.isConnected());
        AppHost.idle(1000); // the screens hear of the drop now, not after the next connect
    }

    static V5MainActivity main(int generation) throws Exception {
        forget();
        signIn("1380000000" + generation);
        AppHost.earbud().generation = generation;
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
        V5MainActivity main = main(generation);
        V5SearchDeviceActivity search = search(main);
        ListView list = search.findViewById(R.id.bod);
        list.getAdapter().getView(0, null, list).performClick();
        TextView left = main.findViewById(LEFT_LEVEL);
        AppHost.waitFor(() -> search.isFinishing() && left.getText().toString().startsWith("L/") && !AppConfig.deviceId.isEmpty());
        return main;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
