/*
 * Background task that reads the adapter's bonded devices and passes them to the TaskCallback, or
 * fails with BLUETOOTH_UNAVAILABLE when there is no adapter or it is off.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices bonded with the phone.
 */
@SuppressLint("MissingPermission")
public class KnownDevicesRequest extends BackgroundTask<List<DiscoveredDevice>, Void, TaskError> {

    public KnownDevicesRequest(TaskCallback<List<DiscoveredDevice>, Void, TaskError> callback) {
        super(callback);
    }

    @Override
    public void runUpdate(Context context) {
        BluetoothAdapter adapter = BluetoothUtils.getAdapter(context);
        // Checked first because getBondedDevices gives an empty set while the adapter is off,
        // which would look like a successful empty list.
        if (adapter == null || !adapter.isEnabled()) {
            onFailure(TaskError.BLUETOOTH_UNAVAILABLE);
            return;
        }
        List<DiscoveredDevice> devices = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // Every bonded device is marked CONNECTED whether or not it is linked now; getName can
            // be null for a device with no cached name.
            devices.add(new DiscoveredDevice(device.getName(), device.getAddress(), DiscoveryState.CONNECTED));
        }
        onSuccess(devices);
    }

    @Override
    public void release() {
    }
}
