/*
 * Holder for a reply carrying request_sn, code and msg strings and an ApplyRecordResponseData page
 * of records, with a getter and setter for each.
 */
package com.sd.quantum.ble.model;

public class ApplyRecordResponse {
    private String request_sn;
    /**
     * code is a String, so comparisons against it need equals rather than ==.
     */
    private String code;
    private String msg;
    /**
     * Null after the no-argument constructor or until set, so check it before calling getContent.
     */
    private ApplyRecordResponseData data;

    public String getCode() {
        return code;
    }

    public ApplyRecordResponseData getData() {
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

    public void setData(ApplyRecordResponseData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    public ApplyRecordResponse(String request_sn, String code, String msg, ApplyRecordResponseData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
    public ApplyRecordResponse() {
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
