/*
 * A static store keyed by address. The scan callback fills it through collectByName, and the
 * reporting side reads it with getResults and empties it with clear. Every access locks the one
 * map, so the scanning and reading threads share it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.sd.quantum.ble.sm2.ByteUtil;

/**
 * The BLE scan results of the current report period (BluetoothScanManager): only devices whose
 * advertised name holds one of the product names, given as hex of its bytes; one result per
 * address, the latest.
 */
@SuppressLint("MissingPermission")
public class ScanResultCache {

    /**
     * LinkedHashMap keeps addresses in the order they were first seen; a newer result for the same
     * address replaces the value but keeps its place.
     */
    private static final Map<String, ScanResult> results = new LinkedHashMap<>();

    /** Keeps the result when its name holds nameHex; returns whether it did. */
    public static boolean collectByName(ScanResult result, String nameHex) {
        // The advertised name in the scan record is tried first, and the device's own name is the
        // fallback.
        String name = null;
        if (result.getScanRecord() != null) {
            name = result.getScanRecord().getDeviceName();
        }
        if (name == null && result.getDevice() != null) {
            name = result.getDevice().getName();
        }
        // The name's UTF-8 bytes are compared as lowercase hex, so nameHex has to be lowercase to
        // match.
        if (name == null || !ByteUtil.bytes2HexString(name.getBytes(StandardCharsets.UTF_8)).toLowerCase().contains(nameHex)) {
            return false;
        }
        synchronized (results) {
            results.put(result.getDevice().getAddress(), result);
        }
        return true;
    }

    public static List<ScanResult> getResults() {
        synchronized (results) {
            // Returns a copy, so callers can iterate while scanning keeps adding.
            return new ArrayList<>(results.values());
        }
    }

    public static void clear() {
        synchronized (results) {
            results.clear();
        }
    }
}
