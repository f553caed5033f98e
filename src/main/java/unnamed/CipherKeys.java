/*
 * Holds the fixed 16-byte key, decoded from hex once at class load, that CipherUtils uses whenever
 * no key is given.
 */
package unnamed;

import com.sd.quantum.ble.sm2.ByteUtil;

/**
 * The fixed key of the payload cipher (CipherUtils): the 16-byte key of the SM4 example of the
 * standard (GB/T 32907), 0123456789ABCDEFFEDCBA9876543210. The earbud stand-in uses the same key.
 */
public final class CipherKeys {

    public static final byte[] KEY = ByteUtil.hexString2Bytes("0123456789ABCDEFFEDCBA9876543210");

    private CipherKeys() {
    }
}
