/*
 * Carries an SM2 signature as a hex string; Sign2SM2 creates it and callers read it back through
 * the getter.
 */
package com.sd.quantum.ble.sm2;

/**
 * Result of an SM2 signature, written on BouncyCastle's SM2Signer: sm2_signForHard is r || s,
 * 32 bytes each, as 128 upper-case hex characters (the plain form hardware takes).
 */
public class SM2SignVO {
    private final String sm2_signForHard;

    public SM2SignVO(String sm2_signForHard) {
        this.sm2_signForHard = sm2_signForHard;
    }

    public String getSm2_signForHard() {
        return sm2_signForHard;
    }
}
