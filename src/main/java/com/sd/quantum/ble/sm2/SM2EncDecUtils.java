/*
 * Builds SM2 key pairs on the sm2p256v1 curve. The static block loads the named curve once into
 * DOMAIN, which this class uses for key generation and SM2SignVerUtils reuses to rebuild a private
 * key before signing. generateKeyPair returns the public point and private scalar wrapped in
 * SM2KeyVO.
 */
package com.sd.quantum.ble.sm2;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import java.security.SecureRandom;

/**
 * SM2 key generation on the sm2p256v1 curve, written on BouncyCastle.
 */
public class SM2EncDecUtils {

    /**
     * Package-private so the signing code works on the same curve, generator, order and cofactor
     * as the generated keys.
     */
    static final ECDomainParameters DOMAIN;

    static {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        DOMAIN = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
    }

    /**
     * A fresh random SM2 key pair.
     */
    public static SM2KeyVO generateKeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        // A new SecureRandom per call supplies the randomness for the private scalar.
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        ECPublicKeyParameters pub = (ECPublicKeyParameters) pair.getPublic();
        ECPrivateKeyParameters pri = (ECPrivateKeyParameters) pair.getPrivate();
        return new SM2KeyVO(pub.getQ(), pri.getD());
    }
}
