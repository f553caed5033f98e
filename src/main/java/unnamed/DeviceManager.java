/*
 * Answers whether earbuds can be reached over either link, and hands out the parts that talk to
 * them.
 */
package unnamed;

import android.content.Context;

/**
 * The connected earbuds, whichever link they use: the classic GAIA link (its CIPHER_DISTRIBUTE
 * plugin, EarbudController) or the BLE client.
 */
public class DeviceManager {

    private static final DeviceManager instance = new DeviceManager();

    public static DeviceManager getInstance() {
        return instance;
    }

    /**
     * The context is ignored, and both getters return the same eagerly made instance.
     */
    public static DeviceManager getInstance(Context context) {
        return instance;
    }

    /** True while the GAIA link or the BLE client is up. */
    public static boolean isConnected() {
        BleGattClient client = BleGattClient.getInstance();
        // The GAIA link counts on its own; the BLE side counts only when ConnectionStatus.state is
        // 2 and the client exists and reports ready.
        return DeviceAddress.isConnected() || (ConnectionStatus.state == 2 && client != null && client.isReady());
    }

    /** The earbud plugin of the GAIA link, or null while none is connected. */
    public EarbudController getCurrentDevice() {
        return EventBus.getQtilManager().getEarbudController();
    }

    /** The phone's active headset and whether it is the earbuds the app connects to. */
    public DeviceMatchResult getMatchResult() {
        // Null when BluetoothHeadsetManager has no instance yet, otherwise whatever its own lookup
        // returns.
        return BluetoothHeadsetManager.instance != null ? BluetoothHeadsetManager.instance.getConnectedDevice() : null;
    }
}
