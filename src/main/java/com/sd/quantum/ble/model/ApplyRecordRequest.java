/*
 * Holder pairing request_sn and token with an ApplyRecordRequestData payload; its shape matches
 * AppendLimitRequest but with a different payload type.
 */
package com.sd.quantum.ble.model;

public class ApplyRecordRequest {
    private String request_sn;
    private String token;
    /**
     * Null until set; toString embeds the payload's own toString output.
     */
    private ApplyRecordRequestData data;

    public ApplyRecordRequestData getData() {
        return data;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public String getToken() {
        return token;
    }

    public void setData(ApplyRecordRequestData data) {
        this.data = data;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ApplyRecordRequest(String request_sn, String token, ApplyRecordRequestData data) {
        this.request_sn = request_sn;
        this.token = token;
        this.data = data;
    }
    public ApplyRecordRequest() {
    }

    @Override
    public String toString() {
        return "ApplyRecordRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }
}
