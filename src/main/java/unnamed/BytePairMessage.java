package unnamed;

public class BytePairMessage {

    public BytePairMessage(byte[] bytes) {
        // Expects at least two bytes; each is passed to WindDetection.fromCode.
        WindDetection.fromCode(ArrayUtils.readByte(bytes, 0));
        WindDetection.fromCode(ArrayUtils.readByte(bytes, 1));
    }

}
