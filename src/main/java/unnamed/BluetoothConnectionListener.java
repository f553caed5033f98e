/*
 * Callback pair that reports either a connected Bluetooth socket or a failed connection.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;

public interface BluetoothConnectionListener {
    void onSocketConnected(BluetoothSocket socket);

    void onConnectionFailed();
}
