package com.sd.quantum.ble.sm2;

import org.bouncycastle.util.encoders.Hex;

/**
 * Hex helpers of the SM2 utilities, written on BouncyCastle (org.bouncycastle.util.encoders.Hex).
 */
public class Util {

    /**
     * "0A1b" becomes {0x0A, 0x1B}; either case is read.
     */
    public static byte[] hexToByte(String hex) {
        return Hex.decode(hex);
    }

    /**
     * Two upper-case hex characters per byte.
     */
    public static String byteToHex(byte[] bytes) {
        return Hex.toHexString(bytes).toUpperCase();
    }
}
