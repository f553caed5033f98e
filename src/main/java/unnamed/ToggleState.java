/*
 * Two-state enum with numeric codes 0 and 1. fromValue maps a code back by scanning ALL and
 * returns null for any other code, such as 2.
 */
package unnamed;

public enum ToggleState {
    DISABLED(0),
    ENABLED(1);

    public static final ToggleState[] ALL;
    public final int value;

    private ToggleState(final int value) {
        this.value = value;
    }

    public static ToggleState[] copyValues() {
        // Each call builds a new array.
        return new ToggleState[]{ToggleState.DISABLED, ToggleState.ENABLED};
    }

    public static ToggleState fromValue(final int n) {
        for (final ToggleState toggleState : ToggleState.ALL) {
            if (toggleState.value == n) {
                return toggleState;
            }
        }
        return null;
    }

    static {
        ALL = values();
    }
}
