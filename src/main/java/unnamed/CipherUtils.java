/*
 * Both directions share run, which builds a fresh padded SM4 cipher, processes the whole input in
 * one pass and trims the output to the bytes produced. Failures of the final step come out as
 * IllegalArgumentException.
 */
package unnamed;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;

/**
 * The payload cipher of the earbud commands and of the app's encrypted files: SM4 (the block
 * cipher of the GB/T 32907 standard, 16-byte key, 16-byte blocks) in ECB mode with PKCS#7 padding,
 * from BouncyCastle. The sizes the callers work with point to it: file blocks of 2048 bytes are
 * stored as 2064 (FileDecryptor), keys are 16 bytes, and the checksums are SM3 (ChecksumUtils).
 * Without a key argument the fixed key CipherKeys.KEY is used.
 */
public final class CipherUtils {

    private CipherUtils() {
    }

    public static byte[] encrypt(byte[] data) {
        return encrypt(CipherKeys.KEY, data);
    }

    /**
     * @throws IllegalArgumentException when the data is not a whole number of blocks or its
     *                                  padding is wrong.
     */
    public static byte[] decrypt(byte[] data) {
        return decrypt(CipherKeys.KEY, data);
    }

    public static byte[] encrypt(byte[] key, byte[] data) {
        return run(true, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return run(false, key, data);
    }

    private static byte[] run(boolean encrypt, byte[] key, byte[] data) {
        // A new cipher per call, so calls share no state.
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        // init is outside the try, so a key that SM4 cannot take fails here without being wrapped;
        // keys must be 16 bytes.
        cipher.init(encrypt, new KeyParameter(key));
        // This is an upper bound: encrypting 18 bytes gives 32, and decrypting 32 bytes reserves
        // 32 before the padding is removed.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            length += cipher.doFinal(out, length);
        } catch (InvalidCipherTextException | IllegalStateException | org.bouncycastle.crypto.DataLengthException e) {
            // All final-step failures are wrapped in one unchecked type, so callers catch only
            // IllegalArgumentException.
            throw new IllegalArgumentException("SM4: " + e.getMessage(), e);
        }
        // Trims to the bytes actually produced; decrypting 32 bytes that end in 14 bytes of
        // padding gives 18.
        return Arrays.copyOf(out, length);
    }
}
