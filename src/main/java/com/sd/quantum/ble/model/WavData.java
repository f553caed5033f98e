/*
 * Pairs a head byte array with a body byte array. The constructor and setters store the passed
 * arrays as they are, and the getters return those same arrays, so callers and this object share
 * the buffers.
 */
package com.sd.quantum.ble.model;

public class WavData {
    private byte[] body;
    private byte[] head;

    public WavData(byte[] head, byte[] body) {
        this.head = head;
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public byte[] getHead() {
        return head;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setHead(byte[] head) {
        this.head = head;
    }

    public WavData() {
    }
}
