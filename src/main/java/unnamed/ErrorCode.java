package unnamed;

/**
 * Why a plugin cannot run.
 */
public enum ErrorCode {
    /** The device refused to send the notifications of the feature. */
    NOTIFICATION_REGISTRATION_FAILED
}
