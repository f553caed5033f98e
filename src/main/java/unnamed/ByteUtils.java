/*
 * Static helpers for building and parsing byte frames. Multi-byte values are big-endian and
 * unsigned, and fixed-length text fields end in zero bytes that stripPadding drops before UTF-8
 * decoding. Reads past the array either throw or, where copyOfRange or readLong is used, are
 * padded or clipped instead.
 */
package unnamed;

import com.sd.quantum.ble.sm2.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 字节数组工具：拼接、截取、大端读写、定长文本字段；十六进制与字节互转见 {@link ByteUtil}
 */
public class ByteUtils {

    /**
     * 拼接两个数组
     */
    public static byte[] concat(byte[] first, byte[] second) {
        // A null array throws NullPointerException, and lengths that sum past Integer.MAX_VALUE
        // overflow to a negative size, which throws.
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * 末尾追加一个字节
     */
    public static byte[] append(byte[] data, byte value) {
        // copyOf pads the copy with one zero byte, which the next line overwrites.
        byte[] result = Arrays.copyOf(data, data.length + 1);
        result[data.length] = value;
        return result;
    }

    /**
     * 从 offset 开始截取 length 个字节
     */
    public static byte[] copyRange(byte[] data, int offset, int length) {
        // If offset + length passes the end, copyOfRange pads the result with zero bytes instead
        // of failing; a negative length or an offset beyond the end throws.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    /**
     * 从 offset 截取到末尾
     */
    public static byte[] copyFrom(byte[] data, int offset) {
        return Arrays.copyOfRange(data, offset, data.length);
    }

    /**
     * pattern 在 data 中第一次出现的位置，没有则 -1
     */
    public static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    // A mismatch jumps straight to the next start position.
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * 整数转十六进制，如 0x001D
     */
    public static String toHex(int value) {
        // Pads to at least four hex digits; a negative int prints all eight, e.g. -1 gives
        // 0xFFFFFFFF.
        return String.format("0x%04X", value);
    }

    /**
     * 日志格式的十六进制，如 "0x01 0xA0 "
     */
    public static String toHexString(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 5);
        for (byte b : data) {
            // %02X on a negative byte prints its unsigned bits, so (byte) -96 gives 0xA0; each
            // entry is five characters, which matches the capacity above.
            builder.append(String.format("0x%02X ", b));
        }
        return builder.toString();
    }

    /**
     * 十六进制字符串解码为文本，末尾补位的 0 不计入
     */
    public static String hexToString(String hex) {
        return bytesToString(stripPadding(ByteUtil.hexString2Bytes(hex)));
    }

    /**
     * 去掉末尾补位的 0
     */
    public static byte[] stripPadding(byte[] data) {
        int end = data.length;
        // Only trailing zeros are removed; zeros inside the data stay, and an all-zero array
        // becomes empty.
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        return copyRange(data, 0, end);
    }

    /**
     * 读取定长文本字段，去掉末尾补位的 0
     */
    public static String readString(byte[] data, int offset, int length) {
        // Example: bytes 41 42 00 00 read with offset 0 and length 4 give "AB".
        return bytesToString(stripPadding(copyRange(data, offset, length)));
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String toAsciiString(byte[] data) {
        return new String(data, StandardCharsets.US_ASCII);
    }

    /**
     * 读取无符号单字节
     */
    public static int readInt(byte[] data, int offset) {
        // Masking with 0xFF turns a signed byte such as -1 into 255.
        return data[offset] & 0xFF;
    }

    /**
     * 读取大端无符号双字节
     */
    public static int readUnsignedShort(byte[] data, int offset) {
        // Example: bytes 0x01 0x2C give (1 << 8) | 44 = 300.
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    /**
     * 从 offset 开始按大端读取至多 length 个字节（不超过数组末尾）
     */
    public static long readLong(byte[] data, int offset, int length) {
        long value = 0;
        // Clipping to the array end makes a cut-short field read as a smaller value instead of
        // throwing; lengths above 8 shift the earliest bytes out of the long.
        int end = Math.min(offset + length, data.length);
        for (int i = offset; i < end; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * 在 offset 处写入单字节长度
     */
    public static void writeLength(int length, byte[] frame, int offset) {
        // Only the low eight bits are kept, so 300 is written as 44.
        frame[offset] = (byte) length;
    }

    /**
     * 在 offset 处写入大端双字节长度
     */
    public static void writeExtendedLength(int length, byte[] frame, int offset) {
        // High byte first, and only the low 16 bits are kept, so 300 becomes 0x01 0x2C.
        frame[offset] = (byte) (length >> 8);
        frame[offset + 1] = (byte) length;
    }
}
