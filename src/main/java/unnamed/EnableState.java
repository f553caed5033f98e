/*
 * Maps the two enable states to the codes 0 and 1. fromCode scans the cached values and returns
 * null for any other code, such as 2.
 */
package unnamed;

public enum EnableState{
    DISABLED(0),
    ENABLED(1);

    public static final EnableState[] ALL_VALUES = values();

    public final int code;

    EnableState(int i) {
        this.code=i;
    }

    public static EnableState[] allStates() {
        return new EnableState[]{DISABLED,ENABLED};
    }

    public static EnableState fromCode(int code) {
        for (EnableState state : ALL_VALUES) {
            if (state.code==code){
                return state;
            }
        }
        return null;
    }

}
