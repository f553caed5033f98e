/*
 * Keeps the earbud link alive through static flags and a single callback. connect subscribes the
 * GAIA, earbud and BLE listeners once, then starts either a classic (RFCOMM) connection or a BLE
 * one to the newest LocalConnectedDevice row. The listeners turn link events into report calls,
 * which record DeviceState and tell the callback. Reconnect attempts come back through
 * connectClassic and are gated by active, enabled and stopRequested. stop, disconnect and reset
 * end the link at increasing depth.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.sd.quantum.ble.table.LocalConnectedDevice;

import org.litepal.LitePal;

/**
 * Keeps the app connected to its earbuds. connect (main screen, quick tile) connects the earbuds
 * used last: a classic earbud through BluetoothHeadsetManager (GAIA over RFCOMM; its retries come
 * back here while auto-switch is off), a BLE one through BleGattClient; and tells the callback each
 * state of the link (DeviceState). The charging case's own BLE link (its upgrade) is BleGattManager.
 */
public class BleConnector {

    /** The app keeps the earbuds connected (reconnects after a drop). */
    public static volatile boolean active = false;

    /** The search screen is open and picks the device itself: no automatic connect meanwhile. */
    public static volatile boolean enabled = false;

    /** The links were closed on purpose (the earbud restarts): the drop is not reported. */
    public static volatile boolean stopRequested = false;

    /**
     * The single receiver of report calls; each connect call replaces it and reset clears it.
     */
    public static ConnectionCallback callback;

    /**
     * The application context, kept so the static field does not hold a screen's context.
     */
    public static Context appContext;

    /**
     * Ensures the listeners are subscribed only once, however many times connect is called.
     */
    private static boolean subscribed = false;

    /** The GAIA link: connecting, dropped or failed. */
    public static final ConnectionEventListener linkListener = new ConnectionEventListener() {
        @Override
        public void onConnectionEvent(DeviceLink connection, ConnectionState event) {
            if (event == ConnectionState.CONNECTING) {
                // Type 1 marks the GAIA (classic) link in report, and type 2 marks the BLE link.
                report(DeviceState.Status.CONNECTING, 1, connection.getAddress());
            } else if (event == ConnectionState.DISCONNECTED) {
                // Only a connected state (1) is lowered to 0; any other value is left as it is.
                if (ConnectionStatus.state == 1) {
                    ConnectionStatus.state = 0;
                }
                report(DeviceState.Status.DISCONNECTED, 1, connection == null ? "" : connection.getAddress());
            }
        }

        @Override
        public void onConnectionStateChanged(DeviceLink connection, LinkStatus state) {
            LogHelper.logInfo("GAIA link " + connection + ": " + state);
        }
    };

    /** The earbud plugin started: the classic earbuds are connected. */
    public static final LifecycleListener earbudListener = new EmptyEarbudListener() {
        @Override
        public void onStart() {
            // Setting 1 makes later connect calls return early.
            ConnectionStatus.state = 1;
            report(DeviceState.Status.CONNECTED, 1, DeviceAddress.getConnectedAddress());
        }
    };

    /** The BLE earbuds answered their init command, or dropped. */
    public static final GattEventListener bleListener = new NoOpScanCallback() {
        @Override
        public void onConnectionChanged(boolean connected) {
            report(connected ? DeviceState.Status.CONNECTED : DeviceState.Status.DISCONNECTED, 2,
                    BleGattClient.targetAddress);
        }
    };

    /**
     * Connects the earbuds used last (the newest LocalConnectedDevice row), unless the search
     * screen is choosing one; the callback hears every state from now on.
     */
    public static synchronized void connect(Context context, ConnectionCallback connectionCallback) {
        // Falls back to the given context when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        callback = connectionCallback;
        active = true;
        stopRequested = false;
        if (!subscribed) {
            subscribed = true;
            EventBus.getPublicationManager().subscribe(linkListener);
            EventBus.getPublicationManager().subscribe(earbudListener);
            BleGattClient.addListener(bleListener);
            // Retries from the headset manager go to connectClassic, which checks the flags before
            // it acts.
            BluetoothHeadsetManager.getInstance(appContext).setListener(entry -> connectClassic(entry.address));
        }
        // Nothing is started while the search screen is open, while a link is up, or while the
        // connection state is not 0.
        if (enabled || DeviceAddress.isConnected() || ConnectionStatus.state != 0) {
            return;
        }
        // The newest row by update_time is the device used last.
        LocalConnectedDevice last = LitePal.order("update_time desc").findFirst(LocalConnectedDevice.class);
        if (last == null || TextUtils.isEmpty(last.getMac_address())) {
            return;
        }
        if ("BLE".equals(last.getDevice_type())) {
            // CONNECTING is reported first, because the BLE link reports only connected or
            // dropped.
            report(DeviceState.Status.CONNECTING, 2, last.getMac_address());
            BleGattClient.connectTo(appContext, last.getMac_address()).handleTypeChange(1);
        } else {
            BluetoothHeadsetManager.getInstance(appContext).connectTo(last.getMac_address());
        }
    }

    /** A reconnect attempt of BluetoothHeadsetManager. */
    public static void connectClassic(String address) {
        // A retry is dropped once the app stopped keeping the link, while the search screen is
        // open, or during an intended restart.
        if (!active || enabled || stopRequested || appContext == null) {
            return;
        }
        DeviceAddress.getInstance(appContext).start(address);
    }

    /** Closes both links; the app stays ready to connect again. */
    public static void stop() {
        if (appContext != null) {
            // The BLE side is closed only when a client instance exists.
            BluetoothHeadsetManager.getInstance(appContext).connectTo("");
        }
        BleGattClient client = BleGattClient.getInstance();
        if (client != null) {
            client.disconnectAll();
        }
    }

    /** Closes both links and stops keeping the earbuds connected. */
    public static void disconnect() {
        // active is cleared before stop, so reconnect attempts caused by the close are ignored.
        active = false;
        stop();
    }

    /** The account signed out: disconnects and forgets the screen listening. */
    public static void reset() {
        disconnect();
        callback = null;
        // Cleared so the next session reports drops again.
        stopRequested = false;
    }

    /** Records the new state and tells the callback, with the state before it. */
    public static void report(DeviceState.Status newState, int type, String address) {
        // getAndSet atomically returns the exact previous state even when several threads report.
        DeviceState.Status old = DeviceState.state.getAndSet(newState);
        ConnectionCallback current = callback;
        // While stopRequested is set, a drop is still recorded but not reported to the callback.
        // stop itself never sets this flag.
        if (current != null && !(stopRequested && newState == DeviceState.Status.DISCONNECTED)) {
            current.onResult(old, newState, type, address);
        }
    }
}
