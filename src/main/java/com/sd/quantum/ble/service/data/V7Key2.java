/*
 * Pairs two byte arrays, random and key2, in public fields; toString prints the full contents of
 * both.
 */
package com.sd.quantum.ble.service.data;

import java.util.Arrays;

public class V7Key2 {
    public byte[] random;
    public byte[] key2;

    public V7Key2() {
    }

    @Override
    public String toString() {
        return "V7Key2{" +
                "random=" + Arrays.toString(random) +
                ", key2=" + Arrays.toString(key2) +
                '}';
    }

    public V7Key2(byte[] random, byte[] key2) {
        this.random = random;
        this.key2 = key2;
    }
}
