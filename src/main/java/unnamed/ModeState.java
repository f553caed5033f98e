/*
 * Immutable: the mode is fixed at construction and read through the field or getMode.
 */
package unnamed;

/**
 * The current audio curation mode.
 */
public class ModeState {

    public final int mode;

    public ModeState(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
