/*
 * Pairs a MemberQueryData payload with a request serial number and a token to form one member
 * query. It can be filled through setters after the no-argument constructor, or built at once
 * through the three-argument one. toString nests the payload's own toString output.
 */
package com.sd.quantum.ble.modelv.meeting;

public class MemberQueryRequest {
    private String requestSn;
    private String token;
    private MemberQueryData data;

    public MemberQueryRequest() {
    }

    public MemberQueryData getData() {
        return data;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public String getToken() {
        return token;
    }

    public void setData(MemberQueryData data) {
        this.data = data;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "MemberQueryRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    public MemberQueryRequest(String requestSn, String token, MemberQueryData data) {
        this.requestSn = requestSn;
        this.token = token;
        this.data = data;
    }
}
