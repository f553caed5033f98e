/*
 * Holds a group-key reply's request_sn, code and msg strings plus a GroupKeyGetResponseData
 * payload, with getters, setters, a toString, and empty or all-field constructors. It does not
 * read or check the code itself.
 */
package com.sd.quantum.ble.model;

public class GroupKeyGetResponse {
    private String request_sn;
    private String code;
    private String msg;
    private GroupKeyGetResponseData data;

    public GroupKeyGetResponse(){}

    public String getCode() {
        return code;
    }

    /**
     * Returns the payload as stored; the result is null when none was set.
     */
    public GroupKeyGetResponseData getData() {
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

    public void setData(GroupKeyGetResponseData data) {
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
        return "GroupKeyGetResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Takes the fields in declaration order and stores the data reference itself, so later changes
     * to that object show through this response.
     */
    public GroupKeyGetResponse(String request_sn, String code, String msg, GroupKeyGetResponseData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
