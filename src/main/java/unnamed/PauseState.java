/*
 * Maps the paused and resumed states to the codes 0 and 1. fromCode returns the matching constant
 * by a linear scan, or null for an unknown code such as -1.
 */
package unnamed;

public enum PauseState  {

    PAUSED(0),
    RESUMED(1);

    public static final PauseState[] ALL_VALUES = values();

    public final int code;

    PauseState(int code) {
        this.code= code;
    }

    public static PauseState[] allStates() {
        return new PauseState[]{PAUSED,RESUMED};
    }

    public static PauseState fromCode(int code) {
        for (PauseState state : ALL_VALUES) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }


}
