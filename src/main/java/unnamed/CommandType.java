/*
 * Maps the two-bit type field of a GAIA command word to named constants and back.
 */
package unnamed;

/**
 * The packet types of a GAIA v3 command word (bits 7 and 8).
 */
public enum CommandType {
    COMMAND(0),
    NOTIFICATION(1),
    RESPONSE(2),
    ERROR(3);

    public final int value;

    CommandType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CommandType fromValue(int value) {
        for (CommandType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Returns null for any value outside 0-3, so callers must check the result.
        return null;
    }
}
