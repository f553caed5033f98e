/*
 * Checks ByteUtil's helpers: hex text converts to bytes and back, and reverse flips an array in
 * place and returns it.
 */
package com.sd.quantum.ble.sm2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void hexRoundTripKeepsKeyBytes() {
        // Mixed-case hex parses, leading zero bytes survive, and output comes back upper case.
        byte[] key = ByteUtil.hexString2Bytes("0000a5F0");
        assertArrayEquals(new byte[] {0, 0, (byte) 0xA5, (byte) 0xF0}, key);
        assertEquals("0000A5F0", ByteUtil.bytes2HexString(key));
    }

    @Test
    public void reverseSwapsByteOrderInPlace() {
        byte[] bytes = {1, 2, 3, 4, 5};
        assertArrayEquals(new byte[] {5, 4, 3, 2, 1}, ByteUtil.reverse(bytes));
        assertArrayEquals(new byte[] {5, 4, 3, 2, 1}, bytes);
    }
}
