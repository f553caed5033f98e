/*
 * Holds the length arithmetic for frames. Sizes are the data length plus 8 fixed bytes, plus one
 * byte for each optional flag that is set. computePayloadLength chooses the payload length and
 * whether the extended length encoding is needed, based on version and content length.
 * writeLengthBytes writes the length at offset 3 in the matching encoding.
 */
package unnamed;

import androidx.core.util.Pair;

public final class FrameLengthUtil {

    public static void writeLengthBytes(int length, byte[] frame, boolean lengthExtension) {

        int ext = lengthExtension ? 1 : 0;
        if (ext > 0) {
            ByteUtils.writeExtendedLength(length, frame, 3);
        } else {
            ByteUtils.writeLength(length, frame, 3);
        }
    }

    /**
     * For example, 10 data bytes with LENGTH_EXTENSION set give 19.
     */
    public static int getHeaderSize(int dataLength, int flags) {
        return dataLength + 8 + (ValidationFlag.LENGTH_EXTENSION.isSet(flags) ? 1 : 0);
    }

    public static int getHeaderSizeWithChecksum(int dataLength, int flags) {
        return dataLength + 8
                + (ValidationFlag.CHECKSUM.isSet(flags) ? 1 : 0)
                + (ValidationFlag.LENGTH_EXTENSION.isSet(flags) ? 1 : 0);
    }

    /**
     * Returns (payload length, needs extension). Content 3 gives (0, false), and content 100 gives
     * (96, false). For content 300, version 3 caps at (254, false) while version 4 gives (296,
     * true). A payload of exactly 255 is returned without the extension, and content 70000 is
     * capped to (65535, true).
     */
    public static Pair<Integer, Boolean> computePayloadLength(long version, int contentLength) {
        if (contentLength < 4) {
            String.format("[getPayloadLength] content length (%1$d) is smaller than required (%2$d).",
                    contentLength, 4);
            return new Pair<>(0, false);
        }
        int payloadLength = contentLength - 4;


        if (payloadLength <= 254)
            return new Pair<>(payloadLength, false);


        if (version <= 3) {
            String.format("[getPayloadLength] version (%1$d) does not support length extension", version);
            return new Pair<>(254, false);
        }


        if (payloadLength == 255) {
            return new Pair<>(payloadLength, false);
        }

        if (payloadLength > 65535) {
            String.format("[getPayloadLength] payload length (%1$d) is bigger than maximum length (%2$d)", payloadLength, 65535);
            return new Pair<>(65535, true);
        }

        return new Pair<>(payloadLength, true);
    }
    public static int getPrefixedLength(int length) {
        return length + 4;
    }

    /**
     * Undoes the 4-byte prefix and the extension byte: 20 with the extension gives 15.
     */
    public static int getContentLength(int length, boolean lengthExtension) {
        return length - 4 - (lengthExtension ? 1 : 0);
    }

    public static int getHeaderSizeWithFlags(int dataLength, boolean checksum, boolean lengthExtension) {
        return dataLength + 8 + (checksum ? 1 : 0) + (lengthExtension ? 1 : 0);
    }

}
