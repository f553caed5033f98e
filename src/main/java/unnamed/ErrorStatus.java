/*
 * Decodes an error status byte into a status.
 */
package unnamed;

/**
 * The status byte of a GAIA v3 error packet: 0 to 7 are the codes every feature shares, 128 to 254
 * are codes a feature defines for itself.
 */
public enum ErrorStatus {
    FEATURE_NOT_SUPPORTED,
    COMMAND_NOT_SUPPORTED,
    NOT_AUTHENTICATED,
    INSUFFICIENT_RESOURCES,
    AUTHENTICATING,
    INVALID_PARAMETER,
    INCORRECT_STATE,
    IN_PROGRESS,
    FEATURE_SPECIFIC,
    UNKNOWN;

    public static ErrorStatus fromCode(int code) {
        // The first eight constants map by ordinal, so their order must not change. For example, 5
        // gives INVALID_PARAMETER, 130 gives FEATURE_SPECIFIC, and 8 to 127, 255 or -1 give
        // UNKNOWN.
        if (code >= 0 && code <= IN_PROGRESS.ordinal()) {
            return values()[code];
        }
        return code >= 128 && code <= 254 ? FEATURE_SPECIFIC : UNKNOWN;
    }
}
