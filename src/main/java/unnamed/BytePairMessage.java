/*
 * Reads the ints at indexes 0 and 1 of the bytes and passes each to WindDetection.fromCode.
 */
package unnamed;

public class BytePairMessage {

    public BytePairMessage(byte[] bytes) {
        WindDetection.fromCode(ByteUtils.readInt(bytes, 0));
        WindDetection.fromCode(ByteUtils.readInt(bytes, 1));
    }

}
