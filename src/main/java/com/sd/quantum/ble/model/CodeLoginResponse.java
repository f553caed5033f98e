/*
 * Holds a login reply's request_sn, code and msg strings plus a CodeLoginResponseData payload,
 * through getters and setters only. It declares no toString or constructor, so printing it shows
 * only the default Object form and every field starts null.
 */
package com.sd.quantum.ble.model;

public class CodeLoginResponse {
    private String request_sn;
    private String code;
    private String msg;
    private CodeLoginResponseData data;

    public String getCode() {
        return code;
    }

    public CodeLoginResponseData getData() {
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

    public void setData(CodeLoginResponseData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }
}
