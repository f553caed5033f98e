/*
 * Holds a challenge reply: request_sn, code and msg strings plus a ChallengeResponseData payload,
 * with getters, setters and a toString. No constructor is declared, so only Java's default one
 * exists and every field starts null until its setter runs.
 */
package com.sd.quantum.ble.model;

public class ChallengeResponse {
    private String request_sn;
    private String code;
    private String msg;
    private ChallengeResponseData data;

    public String getCode() {
        return code;
    }

    /**
     * Returns the nested payload as stored. It stays null unless setData was called, so callers
     * must check it before reading the key or random values.
     */
    public ChallengeResponseData getData() {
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

    public void setData(ChallengeResponseData data) {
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
        return "ChallengeResponse{" +
                "request_sn='" + request_sn + '\'' +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
