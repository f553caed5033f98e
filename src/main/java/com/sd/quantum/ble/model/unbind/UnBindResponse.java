/*
 * Models an unbind reply as request_sn, code and msg strings plus an UnbindResponseData payload.
 * The fields are set through the constructor or the setters, and toString prints them one by one.
 */
package com.sd.quantum.ble.model.unbind;

public class UnBindResponse {

    private String request_sn;
    private String code;
    private String msg;
    private UnbindResponseData data;

    public String getCode() {
        return code;
    }

    public UnbindResponseData getData() {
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

    public void setData(UnbindResponseData data) {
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
        // data is printed through UnbindResponseData's inherited toString, because that class
        // declares no members of its own.
        return "UnBindResponse{"
                + "request_sn='" + request_sn + '\'' + ", code='" + code + '\'' + ", msg='" + msg
                + '\'' + ", data=" + data + '}';
    }

    /**
     * Stores the four arguments as given, with no checks. The no-argument constructor below leaves
     * all four fields null instead.
     */
    public UnBindResponse(String request_sn,
                          String code,
                          String msg,
                          UnbindResponseData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public UnBindResponse() {
    }
}
