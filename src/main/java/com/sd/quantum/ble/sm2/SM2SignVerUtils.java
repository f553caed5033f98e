/*
 * Signs data with an SM2 private key given as raw bytes and returns the signature as hex inside an
 * SM2SignVO. The key is rebuilt on DOMAIN from SM2EncDecUtils, so both classes share one curve.
 */
package com.sd.quantum.ble.sm2;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 signing, written on BouncyCastle: SM2Signer hashes Z (default user id "1234567812345678")
 * and the data with SM3 and signs on the sm2p256v1 curve.
 */
public class SM2SignVerUtils {

    /**
     * Signs sourceData with the private key (its big-endian bytes).
     */
    public static SM2SignVO Sign2SM2(byte[] privatekey, byte[] sourceData) {
        // Signum 1 reads the bytes as an unsigned number, so a first byte of 0x80 or more does not
        // make the key negative.
        ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(1, privatekey), SM2EncDecUtils.DOMAIN);
        // PlainDSAEncoding makes generateSignature return r and s as fixed-width bytes rather than
        // a DER sequence.
        SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
        signer.init(true, new ParametersWithRandom(key, new SecureRandom()));
        signer.update(sourceData, 0, sourceData.length);
        try {
            return new SM2SignVO(ByteUtil.bytes2HexString(signer.generateSignature()));
        } catch (CryptoException e) {
            // A signing failure is rethrown unchecked, so callers handle no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
