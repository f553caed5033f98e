/*
 * Fetches the adapter through the BluetoothManager system service on every call, with no caching.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The phone's Bluetooth adapter, or null when the phone has none.
 */
public class BluetoothUtils {

    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager gives null rather than an exception.
        return manager != null ? manager.getAdapter() : null;
    }

}
