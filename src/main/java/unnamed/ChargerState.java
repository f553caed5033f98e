/*
 * Maps the raw charger value of a notification to a state. fromValue returns null for anything but
 * 0 or 1, for example 2.
 */
package unnamed;

/**
 * Whether the device is on its charger (basic notification 0).
 */
public enum ChargerState {
    UNPLUGGED(0),
    PLUGGED(1);

    public final int value;

    ChargerState(int value) {
        this.value = value;
    }

    /**
     * @return the state of that value, or null for an unknown value.
     */
    public static ChargerState fromValue(int value) {
        for (ChargerState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }
}
