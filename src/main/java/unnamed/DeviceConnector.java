/*
 * A single-method hook that the retry path calls with the device to connect again.
 */
package unnamed;

/**
 * Connects to a device again when BluetoothHeadsetManager retries.
 */
public interface DeviceConnector {
    void connect(DeviceEntry device);
}
