/*
 * Holds a reply as a mutable bean: a request serial, a code and message as strings, and a
 * CorpusRespData payload.
 */
package com.sd.quantum.ble.modelv.corpus;

public class CorpusResp {
    private String requestSn;
    private String code;
    private String msg;
    private CorpusRespData data;

    public CorpusResp() {
    }

    public String getCode() {
        return code;
    }

    public CorpusRespData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(CorpusRespData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    /**
     * Fills all four fields; the class has no toString override, so printing it shows only
     * Object's default form.
     */
    public CorpusResp(String requestSn, String code, String msg, CorpusRespData data) {
        this.requestSn = requestSn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
