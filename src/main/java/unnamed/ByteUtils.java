package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 字节数组工具：拼接、截取、十六进制与文本互转，大端读写
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 拼接两个数组
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * 末尾追加一个字节
     */
    public static byte[] append(byte[] data, byte value) {
        byte[] result = Arrays.copyOf(data, data.length + 1);
        result[data.length] = value;
        return result;
    }

    /**
     * 从 offset 开始截取 length 个字节
     */
    public static byte[] copyRange(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public static byte[] slice(byte[] data, int offset, int length) {
        return copyRange(data, offset, length);
    }

    /**
     * 从 offset 截取到末尾
     */
    public static byte[] copyFrom(byte[] data, int offset) {
        return Arrays.copyOfRange(data, offset, data.length);
    }

    public static byte[] trimPrefix(byte[] data, int offset) {
        return copyFrom(data, offset);
    }

    /**
     * 十六进制字符串转字节数组，如 "0A1b" -> {0x0A, 0x1B}
     */
    public static byte[] hexToBytes(String hex) {
        int size = hex.length() / 2;
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] toBytes(String hex) {
        return hexToBytes(hex);
    }

    /**
     * 字节数组转大写十六进制字符串，每字节两位
     */
    public static String toHex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            chars[2 * i] = HEX[(data[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[data[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * 整数转十六进制，如 0x001D
     */
    public static String toHex(int value) {
        return String.format("0x%04X", value);
    }

    /**
     * 文本转 UTF-8 字节
     */
    public static byte[] textToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 读取定长文本字段，去掉末尾补位的 0
     */
    public static String readString(byte[] data, int offset, int length) {
        byte[] field = copyRange(data, offset, length);
        int end = field.length;
        while (end > 0 && field[end - 1] == 0) {
            end--;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * 读取无符号单字节
     */
    public static int readInt(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    /**
     * 读取大端无符号双字节
     */
    public static int readUnsignedShort(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    /**
     * 整个数组按大端转为整数
     */
    public static int toInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * 在 offset 处写入单字节长度
     */
    public static void writeLength(int length, byte[] frame, int offset) {
        frame[offset] = (byte) length;
    }

    /**
     * 在 offset 处写入大端双字节长度
     */
    public static void writeExtendedLength(int length, byte[] frame, int offset) {
        frame[offset] = (byte) (length >> 8);
        frame[offset + 1] = (byte) length;
    }
}
