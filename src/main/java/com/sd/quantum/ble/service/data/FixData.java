/*
 * Holds an integer version together with a text string, set through the setters or the
 * two-argument constructor; both default to 0 and null.
 */
package com.sd.quantum.ble.service.data;

public class FixData {
    private int version;

    private String text;

    public FixData() {

    }

    public String getText() {
        return text;
    }

    public int getVersion() {
        return version;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public FixData(int version, String text) {
        this.version = version;
        this.text = text;
    }
}
