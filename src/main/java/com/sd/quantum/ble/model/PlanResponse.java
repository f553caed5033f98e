/*
 * Wraps a plan query reply: a request serial, a code and a message as strings, and a PlanData
 * payload.
 */
package com.sd.quantum.ble.model;

public class PlanResponse
{
    private String request_sn;
    private String code;
    private String msg;
    /**
     * Stays null unless the reply sets it, so callers must check getData for null before reading
     * the payload.
     */
    private PlanData data;

    public PlanResponse() {
    }

    public String getCode() {
        return code;
    }

    public PlanData getData() {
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

    public void setData(PlanData data) {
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
        // Printing relies on the payload's own toString. If the payload was never set, it prints
        // data=null.
        return "PlanResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public PlanResponse(String request_sn, String code, String msg, PlanData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
