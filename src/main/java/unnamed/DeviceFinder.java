/*
 * A thread-safe cache of scanned devices keyed by upper-cased address. add and find normalise case
 * the same way, so lookups ignore it.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The BLE devices a scan has seen, by address (DeviceScanCallback fills it), so a link can be made
 * to one the phone has not bonded with, such as the charging case.
 */
public class DeviceFinder {

    private static final Map<String, BluetoothDevice> found = new ConcurrentHashMap<>();

    public static void add(BluetoothDevice device) {
        if (device != null && device.getAddress() != null) {
            // A later scan of the same address replaces the stored device. Null devices or
            // addresses are skipped.
            found.put(device.getAddress().toUpperCase(), device);
        }
    }

    /** The device of that address seen by a scan, or null. */
    public static BluetoothDevice find(String address) {
        return address == null ? null : found.get(address.toUpperCase());
    }
}
