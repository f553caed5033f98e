/*
 * All hashing goes through sm3, which runs a new SM3 digest over the whole input. checksum keeps 4
 * of its bytes as a tag, and encode adds a length byte in front of a code.
 */
package unnamed;

import org.bouncycastle.crypto.digests.SM3Digest;
import com.sd.quantum.ble.sm2.ByteUtil;

/**
 * The hashes of the earbud commands and of the scramble codes, all SM3 (GB/T 32905). The 4-byte
 * tag of some bytes is bytes 12 to 15 of their SM3 digest: the tag a file header and the earbud
 * give for a scramble code is matched against characters 24 to 31 of sm3Hex (SeedScrambler).
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    public static byte[] sm3(byte[] data) {
        // A new digest is made on each call, so calls share no state.
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * @return the SM3 digest as 64 upper-case hex characters.
     */
    public static String sm3Hex(byte[] data) {
        return ByteUtil.bytes2HexString(sm3(data));
    }

    /**
     * The 4-byte check value appended to a frame or a scramble block: bytes 12 to 15 of the SM3
     * digest of its bytes.
     */
    public static byte[] checksum(byte[] data) {
        // From the 32-byte digest, copyRange at 12 with length 4 takes indices 12 to 15.
        return ByteUtils.copyRange(sm3(data), 12, 4);
    }

    /**
     * A scramble code as it is sent to the earbud (EarbudController command 0x11): its length on one
     * byte, then its bytes.
     */
    public static byte[] encode(byte[] data) {
        // The length has to fit in one byte, so data must be at most 255 bytes long.
        return ByteUtils.concat(new byte[]{(byte) data.length}, data);
    }
}
