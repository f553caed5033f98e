/*
 * Hands the operation's outcome to the caller as an OperationResult.
 */
package unnamed;

/**
 * The result of a framed, hashed operation (EarbudController command 0x70).
 */
public interface ResultCallback {
    void onOperationResult(OperationResult result);
}
