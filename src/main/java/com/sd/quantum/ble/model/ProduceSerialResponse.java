/*
 * Wraps a serial-number reply with an int resultCode, a message and a ProduceSerialNumber payload.
 * The other response classes here keep their code as a string instead.
 */
package com.sd.quantum.ble.model;

public class ProduceSerialResponse
{
    /**
     * Defaults to 0 when it is never set, so 0 looks the same as a missing result code.
     */
    private int resultCode;
    private String message;
    private ProduceSerialNumber data;

    public ProduceSerialResponse() {
    }

    public ProduceSerialNumber getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setData(ProduceSerialNumber data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "ProduceSerialResponse{" +
                "resultCode=" + resultCode +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public ProduceSerialResponse(int resultCode, String message, ProduceSerialNumber data) {
        this.resultCode = resultCode;
        this.message = message;
        this.data = data;
    }
}
