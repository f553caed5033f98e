/*
 * A listener implements all three no-argument callbacks; none has a default.
 */
package unnamed;

/**
 * Lifecycle callbacks, delivered separately for start, stop and reset.
 */
public interface StartStopResetListener {

    void onStart();

    void onStop();

    void onReset();
}
