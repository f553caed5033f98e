/*
 * Holds the reply to the language request in the shared Eoy response shape: a request serial, a
 * String status code, a message and an EmptyData body.
 */
package com.sd.quantum.ble.modelv5.eoy;

import com.sd.quantum.ble.modelv5.data.EmptyData;

public class EoyLangResp {
    private String requestSn;
    private String code;
    private String msg;
    /**
     * Because data is EmptyData, only code and msg can report the outcome.
     */
    private EmptyData data;

    public EoyLangResp(String requestSn, String code, String msg, EmptyData data) {
        this.requestSn = requestSn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public EoyLangResp() {
    }

    public String getCode() {
        return code;
    }

    public EmptyData getData() {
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

    public void setData(EmptyData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    @Override
    public String toString() {
        // data prints through Object's default toString, since EmptyData declares none.
        return "EoyLangResp{" +
                "requestSn='" + requestSn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
