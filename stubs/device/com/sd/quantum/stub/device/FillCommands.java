// Stands in for the earbud's card fill (CIPHER_DISTRIBUTE commands 0x20 init, 0x21/0x29 fill info,
// 0x22 key packet): how an empty card takes its keys from the key service through the app. Part of
// the earbud stand-in (FakeEarbud); the crypto is the earbud's own, written from the protocol.
package com.sd.quantum.stub.device;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * 0x20 (no payload): a filled card answers [0x10]; an empty one makes an SM2 key pair, answers [1]
 * and then sends its public key X, Y (0x17, 64 bytes). 0x21/0x29 [card number 4][packet count 2]
 * [X 32][Y 32][hash 32][cipher 16 or 32]: the SM4 key, SM2-encrypted (C1 C3 C2) to that key pair;
 * answered [1], or 0xA1 for another card's number, 0x13 when it does not decrypt, 0x14 without an
 * init. 0x22 [index 2][length in 16-byte blocks][data]: the key material under that SM4 key (ECB),
 * in order, at most 224 bytes each, 10240 bytes in all; answered [index 2][status], 0x12 out of
 * order, 0x27 a packet whose data does not match its length or the card's room. After the last
 * packet the card holds the keys (FakeEarbud.cardKeys) and its cipher state is 1.
 */
final class FillCommands {

    static final int KEY_BYTES = 10240;

    private final FakeEarbud bud;
    private AsymmetricCipherKeyPair pair;
    private byte[] sm4Key;
    private int count, next;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    FillCommands(FakeEarbud bud) {
        this.bud = bud;
    }

    void handle(int command, byte[] p) {
        if (command == 0x20) {
            init();
        } else if (command == 0x22) {
            packet(p);
        } else {
            fillInfo(command, p);
        }
    }

    private void init() {
        if (bud.cipherState == 1) {
            reply(0x20, new byte[]{0x10});
            return;
        }
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(new ECDomainParameters(curve.getCurve(), curve.getG(),
                curve.getN(), curve.getH()), new SecureRandom()));
        pair = generator.generateKeyPair();
        sm4Key = null;
        reply(0x20, new byte[]{1});
        byte[] point = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
        bud.notifyApp(FakeEarbud.CIPHER, 0x17, CipherCommands.sm4(CipherCommands.LINK_KEY, Arrays.copyOfRange(point, 1, 65), true));
    }

    private void fillInfo(int command, byte[] p) {
        int length = command == 0x21 ? 16 : 32;
        if (p.length != 4 + 2 + 96 + length) {
            reply(command, new byte[]{0x27});
        } else if (pair == null) {
            reply(command, new byte[]{0x14});
        } else if (!Arrays.equals(Arrays.copyOf(p, 4), CipherCommands.hex(bud.cardId().replaceFirst("^(QB200|GDBP)", "")))) {
            reply(command, new byte[]{(byte) 0xA1});
        } else {
            byte[] c = CipherCommands.concat(new byte[]{4}, Arrays.copyOfRange(p, 6, p.length));
            SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
            sm2.init(false, pair.getPrivate());
            try {
                sm4Key = sm2.processBlock(c, 0, c.length);
            } catch (InvalidCipherTextException e) {
                reply(command, new byte[]{0x13});
                return;
            }
            count = ((p[4] & 0xFF) << 8) | (p[5] & 0xFF);
            next = 0;
            received.reset();
            reply(command, new byte[]{1});
        }
    }

    private void packet(byte[] p) {
        int index = p.length >= 3 ? ((p[0] & 0xFF) << 8) | (p[1] & 0xFF) : -1;
        int size = p.length - 3;
        int status = 1;
        if (sm4Key == null || index != next || index >= count) {
            status = 0x12;
        } else if (size != (p[2] & 0xFF) * 16 || size > 224 || received.size() + size > KEY_BYTES
                || (index == count - 1 && received.size() + size != KEY_BYTES)) {
            status = 0x27;
        } else {
            received.write(p, 3, size);
            next++;
            if (index == count - 1) {
                byte[] cipher = received.toByteArray();
                byte[] keys = new byte[cipher.length];
                for (int i = 0; i < cipher.length; i += 16) {
                    System.arraycopy(CipherCommands.block(sm4Key, Arrays.copyOfRange(cipher, i, i + 16), false), 0, keys, i, 16);
                }
                bud.cardKeys = keys;
                bud.cipherState = 1;
                pair = null;
                sm4Key = null;
            }
        }
        if (status != 1) {
            sm4Key = null;
        }
        reply(0x22, new byte[]{(byte) (index >> 8), (byte) index, (byte) status});
    }

    private void reply(int command, byte[] plain) {
        bud.respond(FakeEarbud.CIPHER, command, CipherCommands.sm4(CipherCommands.LINK_KEY, plain, true));
    }
}
