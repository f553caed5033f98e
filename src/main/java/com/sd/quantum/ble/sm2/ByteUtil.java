/*
 * Converts between strings, bytes and uppercase hex text, and reverses byte arrays in place. The
 * public methods are static helpers; the HEX table serves encoding and parse serves decoding.
 */
package com.sd.quantum.ble.sm2;

import java.nio.charset.Charset;

/**
 * byte工具类
 */
final public class ByteUtil {

    /**
     * Blocks instantiation, since the class only offers static helpers.
     */
    private ByteUtil() {}

    /**
     * String转bytes
     */
    public static byte[] String2bytes(String source) {
        // A null input gives null instead of an exception.
        if (source == null) {
            return null;
        }
        return source.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * byte转16进制字符串
     */
    public static String byte2HexString(byte b) {
        // (b >> 4) sign-extends negative bytes, so the 0x0F mask keeps just the high nibble; 0xA5
        // gives "A5".
        byte[] buffers = new byte[2];
        buffers[0] = HEX[(b >> 4) & 0x0F];
        buffers[1] = HEX[b & 0x0F];
        return new String(buffers);
    }

    /**
     * byte数组转字符串
     */
    public static String bytes2HexString(byte[] source) {
        // Each byte becomes two uppercase chars, high nibble first; {0x01, (byte)0xFF} gives
        // "01FF".
        final byte[] buffers = new byte[source.length*2];
        for (int i = 0; i < source.length; i++) {
            buffers[2*i] = HEX[(source[i] >> 4) & 0x0F];
            buffers[2*i+1] = HEX[source[i] & 0x0F];
        }
        return new String(buffers);
    }

    /**
     * 16进制字符串转byte数组
     */
    public static byte[] hexString2Bytes(String source) {
        // Reads chars in pairs, so with an odd length the last char is dropped: "1aF" gives
        // {0x1A}.
        final int size = source.length() / 2;
        byte[] ret = new byte[size];
        for (int i = 0, j = 0; i < size; i++) {
            char c = source.charAt(j++);
            char c1 = source.charAt(j++);
            // For "aF", parse gives 10 and 15, and (10 << 4) | 15 = 0xAF.
            ret[i] = (byte) ((parse(c) << 4) | parse(c1));
        }
        return ret;
    }

    /**
     * bytes数组反转（大端变小端和小端变大端）
     */
    public static byte[] reverse(byte[] bs) {
        // Swaps inside the given array and returns it; for length 4, len = 3 and max = 1, so
        // indexes 0/3 then 1/2 swap, and on odd lengths the middle swaps with itself.
        final int len = bs.length - 1;
        final int max = len / 2;
        for (int i = 0; i <= max; i++) {
            byte tmp = bs[i];
            bs[i] = bs[len - i];
            bs[len - i] = tmp;
        }
        return bs;
    }

    /**
     * 字符转int
     */
    private static int parse(char c) {
        // Lowercase, then uppercase letters map to 10-15; the 0x0f mask keeps every result in
        // 0-15.
        if (c >= 'a') return ((c - 'a') + 10) & 0x0f;
        if (c >= 'A') return ((c - 'A') + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }

    /**
     * 16进制字符数组
     */
    private static final byte[] HEX = "0123456789ABCDEF".getBytes();

}
