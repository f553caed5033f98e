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

}
