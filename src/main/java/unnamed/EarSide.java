/*
 * Maps the primary-earbud byte to a side.
 */
package unnamed;

/**
 * Which earbud is the primary one, the one the phone talks to (EARBUD_POSITION).
 */
public enum EarSide {
    LEFT(0),
    RIGHT(1);

    public final int value;

    EarSide(int value) {
        this.value = value;
    }

    /**
     * Returns null for any value other than 0 and 1, for example 2, so callers must allow a null
     * side.
     */
    public static EarSide fromValue(int value) {
        for (EarSide side : values()) {
            if (side.value == value) {
                return side;
            }
        }
        return null;
    }
}
