/*
 * A linear address search over the discovery manager's list of recognised earbuds.
 */
package unnamed;

import com.sd.quantum.ble.modelv.BudsAdvData;

/**
 * Whether a device of the search list is one of our earbuds: the classic discovery recognised it
 * (BluetoothDeviceManager.buds: address prefix, name, or the GAIA service over GATT).
 */
public class DeviceFilter {

    public static boolean isSupported(String address) {
        if (address == null) {
            // A null address is never supported.
            return false;
        }
        // Not under BluetoothDeviceManager.lock: the search screen asks holding its own lock, which
        // the manager's notifyListeners waits for while holding that one.
        for (BudsAdvData bud : BluetoothDeviceManager.buds) {
            // Letter case is ignored, so upper- and lower-case forms of one address match the same
            // entry.
            if (address.equalsIgnoreCase(bud.address)) {
                return true;
            }
        }
        return false;
    }
}
