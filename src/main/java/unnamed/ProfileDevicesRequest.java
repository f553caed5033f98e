/*
 * Runs as a BackgroundTask. runUpdate checks the adapter, then asks Android for a proxy of the
 * chosen profile. It answers later, from the proxy's connect callback, with every connected device
 * marked CONNECTED. Failures found before that are reported at once through onFailure.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices connected to the phone on one Bluetooth profile (1 headset, 2 A2DP).
 */
@SuppressLint("MissingPermission")
public class ProfileDevicesRequest extends BackgroundTask<List<DiscoveredDevice>, Void, TaskError> {

    public final int profile;

    public ProfileDevicesRequest(int profile, TaskCallback<List<DiscoveredDevice>, Void, TaskError> callback) {
        super(callback);
        this.profile = profile;
    }

    @Override
    public void runUpdate(Context context) {
        BluetoothAdapter adapter = BluetoothUtils.getAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            onFailure(TaskError.BLUETOOTH_UNAVAILABLE);
            return;
        }
        // getProfileProxy only starts binding, and the result arrives in onServiceConnected. A
        // return of false means the proxy cannot be obtained at all.
        boolean asked = adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int connectedProfile, BluetoothProfile proxy) {
                List<DiscoveredDevice> devices = new ArrayList<>();
                for (BluetoothDevice device : proxy.getConnectedDevices()) {
                    devices.add(new DiscoveredDevice(device.getName(), device.getAddress(), DiscoveryState.CONNECTED));
                }
                // The proxy is closed before onSuccess, so the profile binding is released
                // whatever the callback does.
                adapter.closeProfileProxy(connectedProfile, proxy);
                onSuccess(devices);
            }

            @Override
            public void onServiceDisconnected(int disconnectedProfile) {
            }
        }, profile);
        if (!asked) {
            onFailure(TaskError.PROFILE_UNAVAILABLE);
        }
    }

    @Override
    public void release() {
    }
}
