/*
 * Carries the outcome of a decryption step: success, visible and audible flags, a numeric code, a
 * message and the result bytes. Callers can build it empty and fill it through the setters, or use
 * the five-argument constructor. The getters return the stored values directly, and toString
 * prints every field, including the contents of the byte array.
 */
package com.sd.quantum.ble.service.data;

import java.util.Arrays;

public class V2Decrypt {

    private boolean success;
    private boolean visible;
    private boolean audible;
    private int code;
    private String msg;
    private byte[] result;

    public V2Decrypt() {

    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes this object's
     * result.
     */
    public byte[] getResult() {
        return result;
    }

    public boolean isAudible() {
        return audible;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAudible(boolean audible) {
        this.audible = audible;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each byte of result, or "null" when it is unset.
        return "V2Decrypt{" +
                "success=" + success +
                ", visible=" + visible +
                ", audible=" + audible +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + Arrays.toString(result) +
                '}';
    }

    /**
     * This constructor sets every field except audible, which stays false until setAudible is
     * called.
     */
    public V2Decrypt(boolean success, boolean visible, int code, String msg, byte[] result) {
        this.success = success;
        this.visible = visible;
        this.code = code;
        this.msg = msg;
        this.result = result;
    }
}
