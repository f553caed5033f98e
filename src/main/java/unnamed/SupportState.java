/*
 * Maps support status codes 0 and 1 to enum constants and back.
 */
package unnamed;

public enum SupportState {

    NOT_SUPPORTED(0x00), SUPPORTED(0x01);

    public final int code;

    /**
     * values() returns a new array on each call, so the constants are cached once for lookups.
     */
    public static final SupportState[] all = values();

    SupportState(int code) {
        this.code = code;
    }

    /**
     * Linear search over the cached array: 1 returns SUPPORTED, and an unknown code such as 2
     * returns null, so callers must handle null.
     */
    public static SupportState fromCode(int value) {
        for (SupportState s : all)
            if (s.code == value)
                return s;
        return null;
    }

}
