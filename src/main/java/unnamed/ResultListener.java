/*
 * Implementations should test status == 1 before treating message as an error text.
 */
package unnamed;

/**
 * A status and its text: 1 is success, any other status comes with its error text (EarbudController commands 0x10 and 0x11).
 */
public interface ResultListener {
    void onResult(int status, String message);
}
