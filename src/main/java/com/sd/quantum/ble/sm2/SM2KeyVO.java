/*
 * Holds one SM2 key pair and renders each half as a hex string.
 */
package com.sd.quantum.ble.sm2;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

/**
 * An SM2 key pair, written on BouncyCastle. The "soft" hex forms: the public key uncompressed
 * ("04" + X + Y, 130 hex characters), the private key as 32 bytes (64 hex characters).
 */
public class SM2KeyVO {
    private final ECPoint publicKey;
    private final BigInteger privateKey;

    public SM2KeyVO(ECPoint publicKey, BigInteger privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String getPubHexInSoft() {
        // getEncoded(false) gives the uncompressed point, 65 bytes, hence 130 hex characters.
        return ByteUtil.bytes2HexString(publicKey.getEncoded(false));
    }

    public String getPriHexInSoft() {
        // Pads the scalar to exactly 32 bytes, so a small private key still yields 64 hex
        // characters with leading zeros.
        return ByteUtil.bytes2HexString(BigIntegers.asUnsignedByteArray(32, privateKey));
    }
}
