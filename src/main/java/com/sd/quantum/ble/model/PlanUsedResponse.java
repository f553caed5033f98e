/*
 * Wraps a usage reply: a request serial, a code and a message as strings, and a PlanUsedData
 * payload that holds the per-strategy list.
 */
package com.sd.quantum.ble.model;

public class PlanUsedResponse
{
    private String request_sn;
    private String code;
    private String msg;
    /**
     * The payload is null until it is set; callers must check it before reading the list.
     */
    private PlanUsedData data;

    public PlanUsedResponse() {
    }

    public String getCode() {
        return code;
    }

    public PlanUsedData getData() {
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

    public void setData(PlanUsedData data) {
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
        // PlanUsedData defines no toString, so data prints as the default class name and hash
        // code, not as the strategies it holds.
        return "PlanUsedResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public PlanUsedResponse(String request_sn, String code, String msg, PlanUsedData data) {
        this.request_sn = request_sn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
