/*
 * The four phases of the link that DeviceAddress publishes as it opens and closes.
 */
package unnamed;

/**
 * The state of the GAIA link to the earbuds.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
