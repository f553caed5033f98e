package unnamed;

/**
 * Why a request about the phone's Bluetooth devices failed.
 */
public enum TaskError {
    /** Bluetooth is off or missing. */
    BLUETOOTH_UNAVAILABLE,
    /** The profile service did not answer. */
    PROFILE_UNAVAILABLE
}
