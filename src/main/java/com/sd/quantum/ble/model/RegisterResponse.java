/*
 * Wraps a registration reply: a code and a message as strings, a request serial and a
 * RegisterResponseData payload.
 */
package com.sd.quantum.ble.model;

public class RegisterResponse
{
    private String code;
    private String msg;
    private String request_sn;
    private RegisterResponseData data;

    /**
     * Unlike the other response classes here, this class has only a no-argument constructor and no
     * toString. It must be filled through setters and prints as default object text.
     */
    public RegisterResponse() {
    }

    public String getCode() {
        return code;
    }

    public RegisterResponseData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(RegisterResponseData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }
}
