package unnamed;

import android.util.Base64;

/**
 * 字节数组工具；拼接与十六进制转换同 {@link ByteUtils}
 */
public class BytesUtils {

    public static byte[] concat(byte[] first, byte[] second) {
        return ByteUtils.concat(first, second);
    }

    public static byte[] hexToBytes(String hex) {
        return ByteUtils.hexToBytes(hex);
    }

    public static byte[] toBytes(String hex) {
        return ByteUtils.hexToBytes(hex);
    }

    public static String toHex(byte[] data) {
        return ByteUtils.toHex(data);
    }

    public static String toHexString(byte[] data) {
        return ByteUtils.toHex(data);
    }

    /**
     * 取低 16 位，写成 4 位十六进制，如 5 -> "0005"
     */
    public static String intToHex(int value) {
        return String.format("%04X", value & 0xFFFF);
    }

    /**
     * 取低 16 位，转 2 字节大端
     */
    public static byte[] shortToBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * 去掉末尾补位的 0
     */
    public static byte[] trim(byte[] data) {
        return ArrayUtils.stripPadding(data);
    }

    public static String toText(byte[] data) {
        return ArrayUtils.toText(data);
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 原地反转，返回同一数组
     */
    public static byte[] reverse(byte[] data) {
        for (int i = 0, j = data.length - 1; i < j; i++, j--) {
            byte tmp = data[i];
            data[i] = data[j];
            data[j] = tmp;
        }
        return data;
    }

    /**
     * pattern 在 data 中第一次出现的位置，没有则 -1
     */
    public static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
