/*
 * fromValue maps 1 to ENABLED, and every other value, including 0 and negatives, to DISABLED.
 */
package unnamed;

/**
 * Whether an audio curation feature is on.
 */
public enum SwitchState {
    DISABLED,
    ENABLED;

    public static SwitchState fromValue(int value) {
        return value == 1 ? ENABLED : DISABLED;
    }
}
