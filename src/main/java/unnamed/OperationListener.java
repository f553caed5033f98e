/*
 * Delivers the status code and message of one data-packet answer to the caller that sent it.
 */
package unnamed;

/**
 * The answer to a data packet (EarbudController command 0x19): the status and its text.
 */
public interface OperationListener {
    void onOperation(int status, String message);
}
