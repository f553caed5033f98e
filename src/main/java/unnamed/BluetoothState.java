/*
 * All flags are volatile statics; enabled changes only when isBluetoothEnabled runs, while active
 * and resumed are set by their callers.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * The phone's Bluetooth switch as the app last saw it, and whether the device search screen is
 * open (active) and in front (resumed).
 */
public class BluetoothState {

    /** Bluetooth was on at the last check. */
    public static volatile boolean enabled = false;

    public static volatile boolean active = false;

    public static volatile boolean resumed = false;

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothUtils.getAdapter(context);
        // A null adapter counts as off, and each check overwrites the cached enabled flag.
        enabled = adapter != null && adapter.isEnabled();
        return enabled;
    }

}
