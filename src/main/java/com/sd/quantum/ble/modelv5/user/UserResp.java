/*
 * Models a user response: a request serial, a numeric status code, a message and a nested data
 * object holding the user. Either constructor or the setters fill it, and toString nests the data
 * object's own text.
 */
package com.sd.quantum.ble.modelv5.user;

public class UserResp {

    private String requestSn;
    /**
     * Being a primitive int, the code reads as 0 when it was never set, rather than null.
     */
    private int code;
    private String msg;
    private UserRespData data;

    /**
     * Leaves every field unset (null, or 0 for the code), so the object is meant to be filled
     * through the setters afterwards.
     */
    public UserResp() {
    }

    public int getCode() {
        return code;
    }

    public UserRespData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(UserRespData dataBean) {
        this.data = dataBean;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    @Override
    public String toString() {
        // The data part is built with UserRespData's toString, which in turn includes the
        // RespUser's text, or "null" if either is absent.
        return "UserResp{" +
                "requestSn='" + requestSn + '\'' +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public UserResp(String requestSn, int code, String msg, UserRespData data) {
        this.requestSn = requestSn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
