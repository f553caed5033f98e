/*
 * Two channel sides with int codes, LEFT 0 and RIGHT 1. fromValue scans the cached VALUES and
 * returns null for any other code such as 2, while getAll builds a new array on each call.
 */
package unnamed;

public enum ChannelSide {
    LEFT(0),
    RIGHT(1);

    public static final ChannelSide[] VALUES = values();
    public final int value;

    ChannelSide(int index) {
        this.value = index;
    }

    public static ChannelSide[] getAll() {
        return new ChannelSide[]{LEFT, RIGHT};
    }

    public static ChannelSide fromValue(int value) {
        for (ChannelSide knob : VALUES) {
            if (knob.getValue() == value) {
                return knob;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
