/*
 * Wraps a renewal reply: a request serial, a code and a message as strings, and a
 * PlanHandleResultData payload. PlanUpdateResponse uses the same payload type.
 */
package com.sd.quantum.ble.model;

public class PlanRenewalResponse
{
    private String request_sn;
    private String code;
    private String msg;
    /**
     * The payload stays null until it is set. toString then prints data=null instead of failing,
     * but callers reading getData must check for null.
     */
    private PlanHandleResultData data;

    public PlanRenewalResponse() {
    }

    public String getCode() {
        return code;
    }

    public PlanHandleResultData getData() {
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

    public void setData(PlanHandleResultData data) {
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
        return "PlanRenewalResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Values are stored exactly as given; nothing checks that code or msg is non-null.
     */
    public PlanRenewalResponse(String request_sn, String code, String msg, PlanHandleResultData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
