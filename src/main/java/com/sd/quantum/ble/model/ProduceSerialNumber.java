/*
 * Single-field holder with a default constructor, getter and setter.
 */
package com.sd.quantum.ble.model;

/**
 * Production serial looked up by card number; id_code is the serial shown to the user.
 */
public class ProduceSerialNumber {
    private String id_code;

    public ProduceSerialNumber() {
    }

    public String getId_code() {
        return id_code;
    }

    public void setId_code(String id_code) {
        this.id_code = id_code;
    }

    @Override
    public String toString() {
        // The value is printed between quotes, so a null shows as 'null'.
        return "ProduceSerialNumber{" +
                "id_code='" + id_code + '\'' +
                '}';
    }
}
