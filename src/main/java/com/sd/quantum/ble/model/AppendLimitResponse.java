/*
 * Holder for a reply made of request_sn, code and msg strings plus an AppendLimitResponseData
 * payload. Every field has a getter and setter, and the no-argument constructor leaves all of them
 * null.
 */
package com.sd.quantum.ble.model;

public class AppendLimitResponse {
    private String request_sn;
    /**
     * code is a String, so comparisons against it need equals rather than ==.
     */
    private String code;
    private String msg;
    /**
     * AppendLimitResponseData declares no fields, so this records only whether a payload object
     * exists; toString prints its default Object form.
     */
    private AppendLimitResponseData data;

    public String getCode() {
        return code;
    }

    public AppendLimitResponseData getData() {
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

    public void setData(AppendLimitResponseData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    public AppendLimitResponse(String request_sn, String code, String msg, AppendLimitResponseData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
    public AppendLimitResponse() {
    }

    @Override
    public String toString() {
        return "AppendLimitResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
