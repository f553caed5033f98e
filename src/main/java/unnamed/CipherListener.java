/*
 * The single callback CipherSync.clearSeeds registers to receive the earbud's answer to a clear.
 */
package unnamed;

/**
 * The answer to a cipher payload (EarbudController command 0x16): the status, 12 bytes of cipher data and, unless the status is 1, the error text.
 */
public interface CipherListener {
    void onCipher(int status, byte[] data, String message);
}
