/*
 * Holds one unregister reply as request_sn, code and msg strings plus an UnRegisterResponseData
 * payload. It is filled either by the four-argument constructor or by the empty constructor
 * followed by setters. toString prints every field and shows data through that payload's own
 * toString.
 */
package com.sd.quantum.ble.model;

public class UnRegisterResponse {

    private String request_sn;
    private String code;
    private String msg;
    /**
     * Unlike the other three fields, data is public, so callers can read or replace it directly as
     * well as through getData and setData.
     */
    public UnRegisterResponseData data;

    public String getCode() {
        return code;
    }

    public UnRegisterResponseData getData() {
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

    public void setData(UnRegisterResponseData data) {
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
        return "UnRegisterResponse{"
                + "request_sn='" + request_sn + '\'' + ", code='" + code + '\'' + ", msg='" + msg
                + '\'' + ", data=" + data + '}';
    }

    public UnRegisterResponse(String request_sn,
                              String code,
                              String msg,
                              UnRegisterResponseData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public UnRegisterResponse() {
    }
}
