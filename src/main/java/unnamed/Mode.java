/*
 * Maps integer codes 0 to 3 to modes. fromCode scans the cached VALUES array and returns null for
 * any unknown code.
 */
package unnamed;

public enum Mode {
    NONE(0),
    RESERVED(1),
    GAA(2),
    AMA(3);

    public static final Mode[] VALUES = Mode.values();

    /**
     * Builds a new array on each call, so callers can change it without touching VALUES.
     */
    public static Mode[] allValues() {
        return new Mode[]{NONE, RESERVED, GAA, AMA};
    }

    public static Mode fromCode(int code) {
        for (Mode mode : VALUES) {
            if (mode.code == code) {
                return mode;
            }
        }
        return null;
    }

    Mode(int code) {
        this.code = code;
    }

    public final int code;
}
