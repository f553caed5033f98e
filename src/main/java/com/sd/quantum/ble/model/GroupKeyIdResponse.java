/*
 * Mirrors a GroupKeyIdRequest on the reply side: request_sn, a code and a message as strings, plus
 * a GroupKeyIdResponseData payload.
 */
package com.sd.quantum.ble.model;

public class GroupKeyIdResponse {
    private String request_sn;
    /**
     * The code is a String, so callers testing it must compare text with equals, not use a numeric
     * comparison.
     */
    private String code;
    private String msg;
    /**
     * Stays null when a reply is built without a payload. getData then returns null and toString
     * prints null.
     */
    private GroupKeyIdResponseData data;

    public GroupKeyIdResponse() {
    }

    public String getCode() {
        return code;
    }

    public GroupKeyIdResponseData getData() {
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

    public void setData(GroupKeyIdResponseData data) {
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
        return "GroupKeyIdResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public GroupKeyIdResponse(String request_sn, String code, String msg, GroupKeyIdResponseData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
