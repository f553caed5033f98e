/*
 * Pairs a boolean outcome with a message; result defaults to false. Both setters return this, so
 * new ShortResult().setResult(true).setMsg(text) builds one in a single expression.
 */
package com.sd.quantum.ble.model;

public class ShortResult {
    private boolean result;
    private String msg;

    public ShortResult() {
    }

    public String getMsg() {
        return msg;
    }

    public boolean isResult() {
        return result;
    }

    public ShortResult setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public ShortResult setResult(boolean result) {
        this.result = result;
        return this;
    }

    public ShortResult(boolean result, String msg) {
        this.result = result;
        this.msg = msg;
    }

}
