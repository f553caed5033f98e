/*
 * Receives the type and value of one earbud event result.
 */
package unnamed;

/**
 * The results of EarbudController commands 0x30 (type 48) and 0x32 (type 50).
 */
public interface EventListener {
    void onEvent(int type, int value);
}
