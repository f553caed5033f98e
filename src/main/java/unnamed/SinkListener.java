/*
 * A one-method callback, so a lambda can take each id and state.
 */
package unnamed;

/**
 * An id and state pair the earbud sends to the sinks (EarbudController command 0x55).
 */
public interface SinkListener {
    void onSinkValues(int id, int state);
}
