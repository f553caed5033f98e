/*
 * Maps the battery ids used on the link to batteries.
 */
package unnamed;

/**
 * A battery of the device (BATTERY feature): its id on the link.
 */
public enum EarbudSide {
    SINGLE_DEVICE(1),
    LEFT_DEVICE(2),
    RIGHT_DEVICE(3),
    CHARGER_CASE(4);

    public final int id;

    EarbudSide(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns null for an id outside 1 to 4, for example 0, so callers must check the result.
     */
    public static EarbudSide fromId(int id) {
        for (EarbudSide side : values()) {
            if (side.id == id) {
                return side;
            }
        }
        return null;
    }
}
