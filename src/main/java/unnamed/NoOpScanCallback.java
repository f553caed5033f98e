/*
 * Implements GattEventListener with empty methods, so callers can pass it where scan, state and
 * error events are ignored.
 */
package unnamed;

import android.bluetooth.le.ScanResult;

import java.util.List;

public class NoOpScanCallback implements GattEventListener {

    @Override
    public void onDevicesFound(List<ScanResult> devices) {
    }

    @Override
    public void onScanStateChanged(boolean scanning) {
    }

    @Override
    public void onError(String msg) {
    }
}
