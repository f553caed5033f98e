/*
 * Receives the single result code of a settings block sent to the earbuds.
 */
package unnamed;

/**
 * The result of a settings block (EarbudController commands 0x21 and 0x29).
 */
public interface DeviceListener {
    void onDeviceResult(int result);
}
