/*
 * Response to a bind request: a request serial, a code and a message, all strings, filled through
 * setters or the three-argument constructor. No toString is defined here, so printing one gives
 * Object's default form.
 */
package com.sd.quantum.ble.model.bind;

public class YcBindResponse {
    private String request_sn;
    private String code;
    private String msg;

    public YcBindResponse() {
    }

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

    public YcBindResponse(String request_sn, String code, String msg) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
    }
}
