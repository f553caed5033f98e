package unnamed;

/**
 * Lifecycle callbacks, delivered separately for start, stop and reset.
 */
public interface StateListener2 {

    void onStart();

    void onStop();

    void onReset();
}
