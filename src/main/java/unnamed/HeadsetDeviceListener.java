/*
 * Single-method callback, so it can be given as a lambda.
 */
package unnamed;

/**
 * Told each time BluetoothHeadsetManager reads the phone's active headset device.
 */
public interface HeadsetDeviceListener {
    void onDeviceChanged(DeviceMatchResult device);
}
