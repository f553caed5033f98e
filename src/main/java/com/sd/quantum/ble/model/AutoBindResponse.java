/*
 * Holds the request_sn, code and msg of a bind reply as plain strings, with getters, setters and a
 * toString. It interprets none of them, so checking the code is left to callers.
 */
package com.sd.quantum.ble.model;

public class AutoBindResponse {

    public AutoBindResponse(){}

    private String request_sn;
    private String code;
    private String msg;

    public String getCode() {
        return code;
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

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    @Override
    public String toString() {
        return "AutoBindResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Fills all three fields in request_sn, code, msg order. The no-argument constructor leaves
     * them null.
     */
    public AutoBindResponse(String request_sn, String code, String msg) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
    }
}
