/*
 * Reply holder with code, msg and request_sn strings and an AuthResponseData payload, each with a
 * getter and setter.
 */
package com.sd.quantum.ble.model;

/**
 * Declares no constructor, so the implicit no-argument one leaves every field null until its
 * setter runs.
 */
public class AuthResponse {

    private String code;
    private AuthResponseData data;
    private String msg;
    private String request_sn;

    public String getCode() {
        return code;
    }

    public AuthResponseData getData() {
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

    public void setData(AuthResponseData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    @Override
    public String toString() {
        return "AuthResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
