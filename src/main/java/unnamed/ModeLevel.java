/*
 * Splits the values 0 to 255 into four levels, each an inclusive min-to-max span, with no gaps or
 * overlaps between them. fromValue scans VALUES in declaration order and returns the first level
 * that contains the value.
 */
package unnamed;

public enum ModeLevel {

    OFF(0),
    MODE(1, 127),
    UNDEFINED(128, 254),
    VOID(255);

    public static final ModeLevel[] VALUES = ModeLevel.values();
    public final int minValue;
    public final int maxValue;

    ModeLevel(int value) {
        minValue = maxValue = value;
    }

    ModeLevel(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    public static ModeLevel[] getAll() {
        return new ModeLevel[]{OFF, MODE, UNDEFINED, VOID};
    }

    /**
     * For example, 200 gives UNDEFINED and 127 gives MODE, while -1 or 256 gives null.
     */
    public static ModeLevel fromValue(int value) {
        for (ModeLevel level : VALUES) {
            if (level.contains(value)) {
                return level;
            }
        }
        return null;
    }

    public final boolean contains(int value) {
        return minValue <= value && value <= maxValue;
    }

}
