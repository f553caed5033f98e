/*
 * Single-method callback, so it can be given as a lambda.
 */
package unnamed;

/**
 * The answer to a link state request (EarbudController command 0x31): the status, the 4-byte key serial and the 16-byte key.
 */
public interface KeyInfoListener {
    void onKeyInfo(int status, byte[] keySerial, byte[] key);
}
