package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * 协议数据的字节读取工具；截取与十六进制转换同 {@link ByteUtils}
 */
public class ArrayUtils {

    public static byte toByte(int value) {
        return (byte) value;
    }

    /**
     * 读取无符号单字节
     */
    public static int readUnsigned(byte[] data, int offset) {
        return ByteUtils.readInt(data, offset);
    }

    public static int readValue(byte[] data, int offset) {
        return ByteUtils.readInt(data, offset);
    }

    public static int readByte(byte[] data, int offset) {
        return ByteUtils.readInt(data, offset);
    }

    /**
     * 读取有符号单字节
     */
    public static int readSigned(byte[] data, int offset) {
        return data[offset];
    }

    /**
     * 从 offset 开始读取 4 字节大端整数
     */
    public static int readNumber(byte[] data, int offset) {
        return ByteUtils.toInt(ByteUtils.copyRange(data, offset, 4));
    }

    /**
     * 从 offset 开始按大端读取至多 length 个字节（不超过数组末尾）
     */
    public static long readLong(byte[] data, int offset, int length) {
        long value = 0;
        int end = Math.min(offset + length, data.length);
        for (int i = offset; i < end; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * 从 offset 开始按大端读取至多 8 个字节
     */
    public static long toLong(byte[] data, int offset) {
        return readLong(data, offset, 8);
    }

    /**
     * 从 offset 开始按大端读取至多 4 个字节
     */
    public static int toInt(byte[] data, int offset) {
        return (int) readLong(data, offset, 4);
    }

    /**
     * 整数转 4 字节大端
     */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * 4 字节序列号按大端无符号数转为十进制文本
     */
    public static String decodeSerial(byte[] data) {
        return String.valueOf(readLong(data, 0, 4));
    }

    public static byte[] subArray(byte[] data, int offset, int length) {
        return ByteUtils.copyRange(data, offset, length);
    }

    public static byte[] subBytes(byte[] data, int offset, int length) {
        return ByteUtils.copyRange(data, offset, length);
    }

    public static byte[] copyRange(byte[] data, int offset, int length) {
        return ByteUtils.copyRange(data, offset, length);
    }

    public static byte[] slice(byte[] data, int offset, int length) {
        return ByteUtils.copyRange(data, offset, length);
    }

    public static byte[] copyOfRange(byte[] data, int offset, int length) {
        return ByteUtils.copyRange(data, offset, length);
    }

    public static byte[] copyFrom(byte[] data, int offset) {
        return ByteUtils.copyFrom(data, offset);
    }

    public static byte[] drop(byte[] data, int count) {
        return ByteUtils.copyFrom(data, count);
    }

    public static byte[] dropFirst(byte[] data, int count) {
        return ByteUtils.copyFrom(data, count);
    }

    /**
     * 去掉末尾补位的 0
     */
    public static byte[] stripPadding(byte[] data) {
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        return ByteUtils.copyRange(data, 0, end);
    }

    public static String toHex(byte[] data) {
        return ByteUtils.toHex(data);
    }

    /**
     * 日志格式的十六进制，如 "0x01 0xA0 "
     */
    public static String toHexString(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 5);
        for (byte b : data) {
            builder.append(String.format("0x%02X ", b));
        }
        return builder.toString();
    }

    /**
     * 十六进制字符串解码为文本，末尾补位的 0 不计入
     */
    public static String hexToString(String hex) {
        return toText(stripPadding(ByteUtils.hexToBytes(hex)));
    }

    public static String toText(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String toAsciiString(byte[] data) {
        return new String(data, StandardCharsets.US_ASCII);
    }
}
