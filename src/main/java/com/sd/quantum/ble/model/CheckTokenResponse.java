/*
 * Holds a token-check reply as request_sn, code and msg strings plus a CheckTokenResponseData
 * payload, with getters, setters and a toString. It shares this shape with the other response
 * classes.
 */
package com.sd.quantum.ble.model;

public class CheckTokenResponse{

    public CheckTokenResponse(){}

    private String request_sn;
    private String code;
    private String msg;
    private CheckTokenResponseData data;

    public String getCode() {
        return code;
    }

    /**
     * Returns the payload that holds valid_period. The result is null when none was set, for
     * instance after the no-argument constructor.
     */
    public CheckTokenResponseData getData() {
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

    public void setData(CheckTokenResponseData data) {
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
        return "CheckTokenResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Fills all four fields in declaration order and keeps the data reference itself.
     */
    public CheckTokenResponse(String request_sn, String code, String msg, CheckTokenResponseData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
