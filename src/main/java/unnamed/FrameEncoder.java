/*
 * Builds one outgoing frame. FrameLengthUtil decides the payload length and whether the length
 * extension is used for the version, then sizes the array and writes the length field; the header,
 * the content and the optional checksum are filled in place.
 */
package unnamed;

import androidx.core.util.Pair;

/**
 * Writes GAIA packets into the frames of the RFCOMM link:
 * <pre>
 * 0      SOF 0xFF
 * 1      protocol version (1 until the device agrees to a higher one, see ProtocolManager)
 * 2      flags: 0x01 checksum, 0x02 length extension (version 4 and up)
 * 3      length of the payload (the bytes after vendor and command), or 3-4 big-endian with the
 *        length extension
 * 4..    vendor id (2), command word (2), payload
 * last   with the checksum flag: the XOR of every byte before it
 * </pre>
 */
public final class FrameEncoder {

    public static final byte SOF = (byte) 0xFF;

    /**
     * @param version  the protocol version of the link.
     * @param checksum whether to add a checksum byte.
     * @param content  vendor id, command word and payload (at least 4 bytes); a payload longer than
     *                 the version allows is cut.
     */
    public byte[] encode(long version, boolean checksum, byte[] content) {
        // The pair holds the payload length to write, which may be cut to fit the version, and
        // whether the two-byte length field is used.
        Pair<Integer, Boolean> length = FrameLengthUtil.computePayloadLength(version, content.length);
        int payloadLength = length.first;
        boolean lengthExtension = length.second;
        byte[] frame = new byte[FrameLengthUtil.getHeaderSizeWithFlags(payloadLength, checksum, lengthExtension)];
        frame[0] = SOF;
        // Only the low 8 bits of the version fit in the header byte.
        frame[1] = (byte) version;
        frame[2] = (byte) ValidationFlag.combine(checksum, lengthExtension);
        FrameLengthUtil.writeLengthBytes(payloadLength, frame, lengthExtension);
        // Content follows SOF, version, flags and one length byte (index 4), or two length bytes
        // with the extension (index 5).
        int start = lengthExtension ? 5 : 4;
        // At most getPrefixedLength(payloadLength) bytes are copied, so a cut payload loses its
        // tail, and content shorter than that leaves the remaining bytes zero.
        System.arraycopy(content, 0, frame, start, Math.min(content.length, FrameLengthUtil.getPrefixedLength(payloadLength)));
        if (checksum) {
            // Written last so the XOR covers the final header and content; e.g. FF 01 01 00 gives
            // FF^01=FE, ^01=FF, ^00=FF.
            frame[frame.length - 1] = checksumOf(frame, frame.length - 1);
        }
        return frame;
    }

    /**
     * @return the XOR of the first length bytes.
     */
    public static byte checksumOf(byte[] data, int length) {
        // A length of 0 gives 0; XOR ignores order, so XOR-ing the covered bytes together with the
        // checksum gives 0.
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= data[i];
        }
        return sum;
    }
}
