/*
 * One-string holder with both an empty and a one-argument constructor, so it can be built directly
 * or filled by the setter.
 */
package com.sd.quantum.ble.modelv5.common;

/**
 * Type of an access token as the login server sends it, e.g. {"value":"Bearer"}.
 */
public class RespTokenType {
    private String value;

    public RespTokenType(String value) {
        this.value = value;
    }

    public RespTokenType() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints the value quoted, with null shown as 'null'.
        return "RespTokenType{" +
                "value='" + value + '\'' +
                '}';
    }
}
