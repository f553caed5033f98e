/*
 * Owns at most one RFCOMM client and its DeviceLink at a time, both guarded by the instance lock.
 * start replaces any previous link, builds a client whose callbacks feed onLinkConnected,
 * GaiaManager and onLinkDisconnected, and publishes CONNECTING. Callbacks compare the link they
 * captured with the current one by identity, so events from a replaced client are ignored. Both
 * stop and a remote drop end in tearDown, which clears the protocol connection and the address.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

/**
 * The GAIA link to the earbuds: start(address) opens the RFCOMM link to that bonded device, hands
 * it to the GAIA client (ProtocolManager frames, GaiaManager routes, FeatureManager makes the
 * plugins) and publishes its states (ConnectionPublisher, CONNECTION category); stop() closes it.
 * The address of the connected earbuds is kept for the whole app.
 */
@SuppressLint("MissingPermission")
public class DeviceAddress {

    public static DeviceAddress instance;

    /** Whether the app wants the earbuds connected. */
    public static volatile boolean active = false;

    /** The address of the connected earbuds, "" when none. */
    public static volatile String connectedAddress = "";

    public final Context context;

    /**
     * Null whenever no link is opening or open; it is always set and cleared together with link.
     */
    public RfcommClient client;

    public DeviceLink link;

    public DeviceAddress(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceAddress getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceAddress(context);
        }
        return instance;
    }

    public static boolean isConnected() {
        return !TextUtils.isEmpty(connectedAddress);
    }

    public static String getAddress() {
        return connectedAddress;
    }

    public static String getConnectedAddress() {
        return connectedAddress;
    }

    /**
     * Connects to the bonded device of that address, unless it is already connected or connecting.
     */
    public synchronized void start(String address) {
        // An existing client for the same address makes this a no-op, whether that link is still
        // connecting or already up. This compare is case-sensitive, unlike the bonded lookup
        // below.
        if (client != null && link != null && link.getAddress().equals(address)) {
            return;
        }
        // Closing the previous link also clears active, so active is set again right after.
        stop();
        active = true;
        BluetoothAdapter adapter = BluetoothUtils.getAdapter(context);
        DeviceLink target = new DeviceLink(address, null);
        // Without an enabled adapter, only an error is published, for a link with no name. No
        // DISCONNECTED follows, and client stays null.
        if (adapter == null || !adapter.isEnabled()) {
            EventBus.getConnectionPublisher().publishError(target, LinkStatus.NO_BLUETOOTH);
            return;
        }
        BluetoothDevice device = null;
        // Matching ignores letter case and scans every bonded device, so the last match is kept.
        // The link then uses the device's own address.
        for (BluetoothDevice bonded : adapter.getBondedDevices()) {
            if (bonded.getAddress().equalsIgnoreCase(address)) {
                device = bonded;
            }
        }
        if (device == null) {
            EventBus.getConnectionPublisher().publishError(target, LinkStatus.DEVICE_NOT_FOUND);
            return;
        }
        link = new DeviceLink(device.getAddress(), device.getName());
        // The callbacks capture this exact object, which the handlers below check by identity.
        DeviceLink current = link;
        client = new RfcommClient(device, new RfcommClient.LinkListener() {
            @Override
            public void onConnected() {
                onLinkConnected(current);
            }

            @Override
            public void onDataFound(byte[] content) {
                EventBus.getGaiaManager().onDataReceived(content);
            }

            @Override
            public void onDisconnected(LinkStatus status) {
                onLinkDisconnected(current, status);
            }
        });
        // CONNECTING is published before connect(), so listeners see it ahead of any CONNECTED
        // from the callback.
        EventBus.getConnectionPublisher().publishState(current, ConnectionState.CONNECTING);
        client.connect();
    }

    /**
     * Closes the link.
     */
    public synchronized void stop() {
        active = false;
        if (client != null) {
            // The fields are cleared before disconnect, so callbacks from the closing client fail
            // the identity check and do not tear down a second time.
            RfcommClient closing = client;
            DeviceLink closed = link;
            client = null;
            link = null;
            EventBus.getConnectionPublisher().publishState(closed, ConnectionState.DISCONNECTING);
            closing.disconnect();
            // A local close passes no status, so listeners see DISCONNECTING and then
            // DISCONNECTED, with no error.
            tearDown(closed, null);
        }
    }

    private synchronized void onLinkConnected(DeviceLink current) {
        if (link != current) {
            return;
        }
        // The protocol layer gets the client before the address is set and CONNECTED is published,
        // so listeners reacting to CONNECTED can already send. Features start last.
        EventBus.getProtocolManager().setConnection(client);
        connectedAddress = current.getAddress();
        EventBus.getConnectionPublisher().publishState(current, ConnectionState.CONNECTED);
        EventBus.getFeatureManager().onConnected();
    }

    private synchronized void onLinkDisconnected(DeviceLink current, LinkStatus status) {
        if (link != current) {
            return;
        }
        // Clearing client and link lets a later start with the same address reconnect instead of
        // returning early.
        client = null;
        link = null;
        tearDown(current, status);
    }

    /**
     * The link is closed: the card's verification is forgotten, the plugins stop and the state is
     * published.
     */
    private void tearDown(DeviceLink closed, LinkStatus status) {
        // Always reached holding the lock, from stop or onLinkDisconnected. A non-null previous
        // connection means the link had come up; a link that never connected skips the
        // verification reset and the GAIA and feature teardown.
        boolean wasConnected = EventBus.getProtocolManager().setConnection(null) != null;
        connectedAddress = "";
        if (wasConnected) {
            AppSignatureChecker.verified = false;
            EventBus.getGaiaManager().onDisconnected();
            EventBus.getFeatureManager().onDisconnected();
        }
        // A status from the client's onDisconnected is published as an error before the final
        // DISCONNECTED.
        if (status != null) {
            EventBus.getConnectionPublisher().publishError(closed, status);
        }
        EventBus.getConnectionPublisher().publishState(closed, ConnectionState.DISCONNECTED);
    }
}
