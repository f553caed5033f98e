package unnamed;

/**
 * 字节数组工具；同 {@link ByteUtils}
 */
public class ByteArrayHelper {

    public static byte[] subBytes(byte[] data, int offset, int length) {
        return ByteUtils.copyRange(data, offset, length);
    }

    /**
     * 去掉末尾补位的 0
     */
    public static byte[] trimZeros(byte[] data) {
        return ArrayUtils.stripPadding(data);
    }

    /**
     * 读取无符号单字节
     */
    public static int readInt(byte[] data, int offset) {
        return ByteUtils.readInt(data, offset);
    }

    public static String bytesToString(byte[] data) {
        return ByteUtils.bytesToString(data);
    }
}
