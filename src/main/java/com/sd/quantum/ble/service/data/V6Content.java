/*
 * Holds a text with an int type and isV6 flag; head and start are set by no constructor and keep
 * null and 0 until assigned.
 */
package com.sd.quantum.ble.service.data;

public class V6Content {
    public String head;
    public String text;
    public int type;
    public boolean isV6;
    public int start;

    public V6Content(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public V6Content() {

    }

    public V6Content(String text, int type, boolean isV6) {
        this.text = text;
        this.type = type;
        this.isV6 = isV6;
    }
}
