/*
 * Wraps a group permission reply: a request serial, a code and a message kept as strings, and a
 * nested GroupPermissionResponseData payload.
 */
package com.sd.quantum.ble.model;

public class GroupPermissionResponse
{
    private String request_sn;
    /**
     * The code is a string, so callers must compare it as text rather than as a number.
     */
    private String code;
    private String msg;

    /**
     * The nested payload stays null unless it is set. toString then prints data=null; otherwise it
     * prints the payload's own toString.
     */
    private GroupPermissionResponseData data;

    public GroupPermissionResponse() {
    }

    public String getCode() {
        return code;
    }

    public GroupPermissionResponseData getData() {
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

    public void setData(GroupPermissionResponseData data) {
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
        return "GroupPermissionResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public GroupPermissionResponse(String request_sn, String code, String msg, GroupPermissionResponseData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
