/*
 * Holds the reply to a contact upload: a request serial, a status code kept as a String, a
 * message, and an EmptyData body that stands for an empty data object.
 */
package com.sd.quantum.ble.modelv5.eoy;

import com.sd.quantum.ble.modelv5.data.EmptyData;

public class EoyContactsResp {
    private String requestSn;
    private String code;
    private String msg;
    /**
     * EmptyData declares no fields, so nothing can be read from this slot beyond whether it is
     * null.
     */
    private EmptyData data;

    public EoyContactsResp(String requestSn, String code, String msg, EmptyData data) {
        this.requestSn = requestSn;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public EoyContactsResp() {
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
        // EmptyData declares no toString, so data prints in Object's default form: the class name
        // followed by a hash.
        return "EoyContactsResp{" +
                "requestSn='" + requestSn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
