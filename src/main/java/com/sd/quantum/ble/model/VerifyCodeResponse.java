/*
 * Carries a verify-code reply as request_sn, code and msg strings plus a VerifyCodeResponseData
 * payload. No constructor is declared, so only the implicit no-argument one exists, and every
 * field stays null until its setter runs. There is no toString override.
 */
package com.sd.quantum.ble.model;

public class VerifyCodeResponse {
    private String request_sn;
    private String code;
    private String msg;
    private VerifyCodeResponseData data;

    public String getCode() {
        return code;
    }

    public VerifyCodeResponseData getData() {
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

    public void setData(VerifyCodeResponseData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }
}
