/*
 * Passes every scan hit to DeviceFinder and ignores the other scan events it inherits.
 */
package unnamed;

import android.bluetooth.le.ScanResult;

import java.util.List;

/**
 * Keeps the devices a BLE scan reports in DeviceFinder (BleGattManager looks the case up there).
 */
public class DeviceScanCallback extends NoOpScanCallback {

    @Override
    public void onDevicesFound(List<ScanResult> devices) {
        // A null batch is skipped; each result adds its device, so duplicates are left for
        // DeviceFinder to handle.
        if (devices != null) {
            for (ScanResult result : devices) {
                DeviceFinder.add(result.getDevice());
            }
        }
    }
}
