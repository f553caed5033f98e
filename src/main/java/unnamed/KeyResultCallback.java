/*
 * Single-method callback, usable as a lambda.
 */
package unnamed;

/**
 * A key result of the earbud (status type 3): the sub-status and, for sub-status 3, the 16 key bytes.
 */
public interface KeyResultCallback {
    void onKeyResult(int status, byte[] key);
}
