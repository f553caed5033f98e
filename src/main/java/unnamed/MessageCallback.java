/*
 * One method carries every event kind, told apart by eventType.
 */
package unnamed;

/**
 * Receives the BLE server's events: type 1 connected, 2 disconnected, 3 data (ext is the data
 * decoded as text).
 */
public interface MessageCallback {
    void onMessage(int eventType, byte[] rawData, Object ext);
}
