/*
 * Tags each listed device with the way it was found.
 */
package unnamed;

/**
 * How a Bluetooth device came to be listed: found by a discovery scan, or already connected.
 */
public enum DiscoveryState {
    DISCOVERED,
    CONNECTED
}
