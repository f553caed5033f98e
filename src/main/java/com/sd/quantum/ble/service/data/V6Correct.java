/*
 * Pairs a text with an update flag in public fields.
 */
package com.sd.quantum.ble.service.data;

public class V6Correct {
    public String text;
    public boolean update;

    public V6Correct(String text, boolean update) {
        this.text = text;
        this.update = update;
    }

    public V6Correct() {
    }
}
