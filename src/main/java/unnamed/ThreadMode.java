package unnamed;

/**
 * Where a subscriber wants its events delivered.
 */
public enum ThreadMode {
    /** On the main looper. */
    UI_THREAD,
    /** On the GAIA client's worker threads. */
    BACKGROUND
}
