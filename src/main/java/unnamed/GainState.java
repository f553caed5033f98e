/*
 * Immutable holder of one gain value, set once when it is built.
 */
package unnamed;

/**
 * The current leak-through gain of audio curation.
 */
public class GainState {

    public final int gain;

    public GainState(int gain) {
        this.gain = gain;
    }

    public int getGain() {
        return gain;
    }
}
