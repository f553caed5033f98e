/*
 * Pairs a text string with an encrypt_end flag in public fields.
 */
package com.sd.quantum.ble.service.data;

public class InputContent {

    public String text;
    public boolean encrypt_end;

    public InputContent() {

    }

    public InputContent(String text, boolean encrypt_end) {
        this.text = text;
        this.encrypt_end = encrypt_end;
    }
}
