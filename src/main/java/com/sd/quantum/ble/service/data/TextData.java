/*
 * Holds two byte arrays, mark and data, and an int cipher_alg; with no constructor, all start as
 * null or 0.
 */
package com.sd.quantum.ble.service.data;

public class TextData {
    public byte[] mark;
    public byte[] data;
    public int cipher_alg;
}
