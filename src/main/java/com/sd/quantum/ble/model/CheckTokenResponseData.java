/*
 * Wraps a single valid_period string, kept as text with no parsing, with a getter, a setter and a
 * toString. The no-argument constructor leaves it null.
 */
package com.sd.quantum.ble.model;

public class CheckTokenResponseData {

    public CheckTokenResponseData(){}

    private String valid_period;

    public String getValid_period() {
        return valid_period;
    }

    public void setValid_period(String valid_period) {
        this.valid_period = valid_period;
    }

    @Override
    public String toString() {
        return "CheckTokenResponseData{" +
                "valid_period='" + valid_period + '\'' +
                '}';
    }

    public CheckTokenResponseData(String valid_period) {
        this.valid_period = valid_period;
    }
}
