/*
 * Carries a byte array with a text string, an isV7 flag and a clear flag, in public fields that
 * also have getters and setters. clear defaults to false, is set only by the four-argument
 * constructor, and has no accessor.
 */
package com.sd.quantum.ble.service.data;

import java.util.Arrays;

public class V7Content {
    public boolean isV7;
    public byte[] data;
    public boolean clear = false;
    public String text;

    public V7Content() {

    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public String getText() {
        return text;
    }

    public boolean isV7() {
        return isV7;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setV7(boolean v7) {
        isV7 = v7;
    }

    @Override
    public String toString() {
        // clear is left out of this output, so two objects that differ only in clear print the
        // same.
        return "V7Content{" +
                "isV7=" + isV7 +
                ", data=" + Arrays.toString(data) +
                ", text='" + text + '\'' +
                '}';
    }

    public V7Content(boolean isV7, byte[] data, String text) {
        this.isV7 = isV7;
        this.data = data;
        this.text = text;
    }

    public V7Content(boolean isV7, byte[] data, String text, boolean clear) {
        this.isV7 = isV7;
        this.data = data;
        this.text = text;
        this.clear = clear;
    }
}
