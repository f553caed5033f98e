/*
 * Two action codes with a reverse lookup from the numeric code.
 */
package unnamed;

public enum ActionType {
    DISCONNECT_UPGRADE(0b0),
    STOP_SENDING_DATA(0b1);            // 停止发送数据

    public final int code;

    public static final ActionType[] VALUES = ActionType.values();

    /**
     * Returns a new array on each call, unlike the shared VALUES array.
     */
    public static ActionType[] getAll() {
        return new ActionType[]{
                DISCONNECT_UPGRADE, STOP_SENDING_DATA
        };
    }

    ActionType(int value) {
        this.code = value;
    }

    /**
     * Linear search over VALUES, with DISCONNECT_UPGRADE for any unknown code; e.g. fromCode(1)
     * gives STOP_SENDING_DATA and fromCode(7) gives DISCONNECT_UPGRADE.
     */
    public static ActionType fromCode(int value) {
        for (ActionType item : VALUES) {
            if (item.code == value) {
                return item;
            }
        }

        return DISCONNECT_UPGRADE;
    }

}
