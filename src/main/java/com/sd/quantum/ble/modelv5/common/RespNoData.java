/*
 * Holds a reply that carries only a request serial, a status code and a message, with setters for
 * filling it field by field.
 */
package com.sd.quantum.ble.modelv5.common;

public class RespNoData {

    private String requestSn;
    /**
     * The Eoy response classes keep code as a String, but this one is an int, so it reads 0 until
     * it is set.
     */
    private int code;
    private String msg;

    public RespNoData() {
    }

    public RespNoData(String requestSn, int code, String msg) {
        this.requestSn = requestSn;
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    @Override
    public String toString() {
        return "RespNoData{" +
                "requestSn='" + requestSn + '\'' +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

}
