/*
 * A single-method callback told about each change of the case's BLE link.
 */
package unnamed;

/**
 * Told when the BLE link to the charging case (BleGattManager) is ready or lost: whether it is
 * connected, the GATT state and a text for the log.
 */
public interface ConnectListener {
    void onConnectResult(boolean connected, int state, String message);
}
