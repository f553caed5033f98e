package unnamed;

/**
 * 字节数组工具；截取与十六进制转换同 {@link ByteUtils}
 */
public class ByteUtil {

    public static byte[] subBytes(byte[] data, int offset, int length) {
        return ByteUtils.copyRange(data, offset, length);
    }

    public static byte[] copyRange(byte[] data, int offset, int length) {
        return ByteUtils.copyRange(data, offset, length);
    }

    public static byte[] copyFrom(byte[] data, int offset) {
        return ByteUtils.copyFrom(data, offset);
    }

    /**
     * 读取无符号单字节
     */
    public static int toInt(byte[] data, int offset) {
        return ByteUtils.readInt(data, offset);
    }

    public static int getUInt8(byte[] data, int offset) {
        return ByteUtils.readInt(data, offset);
    }

    public static int getUnsignedByte(byte[] data, int offset) {
        return ByteUtils.readInt(data, offset);
    }

    public static int readByte(byte[] data, int offset) {
        return ByteUtils.readInt(data, offset);
    }

    public static byte toByte(int value) {
        return (byte) value;
    }

    public static String toHexString(byte[] data) {
        return ByteUtils.toHex(data);
    }

    public static String toAsciiString(byte[] data) {
        return ArrayUtils.toAsciiString(data);
    }
}
