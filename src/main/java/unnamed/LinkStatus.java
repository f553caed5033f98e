package unnamed;

/**
 * Why a GAIA link could not be made or was lost.
 */
public enum LinkStatus {
    /** Bluetooth is off or missing. */
    NO_BLUETOOTH,
    /** No bonded device has that address. */
    DEVICE_NOT_FOUND,
    /** The RFCOMM socket could not be opened. */
    CONNECTION_FAILED,
    /** The link dropped while connected. */
    CONNECTION_LOST
}
