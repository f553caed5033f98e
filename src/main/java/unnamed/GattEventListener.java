package unnamed;

import android.bluetooth.le.ScanResult;

import java.util.List;

/**
 * Callbacks for bluetooth LE scanning: errors, scan start or stop, and found devices.
 */
public interface GattEventListener {

    void onError(String message);

    void onScanStateChanged(boolean isScanning);

    void onDevicesFound(List<ScanResult> devices);

    /**
     * The BLE earbuds (BleGattClient, which also reports to these listeners) answered their init
     * command (true) or dropped (false).
     */
    default void onConnectionChanged(boolean connected) {
    }

    /** The BLE link to the earbuds at that address closed. */
    default void onDeviceDisconnected(String address) {
    }
}
