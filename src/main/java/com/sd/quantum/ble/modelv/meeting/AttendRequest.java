/*
 * Wraps an AttendRequestData payload with a token and a request serial number in a mutable bean.
 */
package com.sd.quantum.ble.modelv.meeting;

public class AttendRequest {

    private String token;
    private AttendRequestData data;
    /**
     * requestSn is not generated here: the two-argument constructor leaves it null, unlike
     * CorpusRequest, so a caller must set it when a serial is needed.
     */
    private String requestSn;

    public AttendRequest() {
    }

    public AttendRequestData getData() {
        return data;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public String getToken() {
        return token;
    }

    public void setData(AttendRequestData data) {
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
        return "AttendRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    public AttendRequest(String token, AttendRequestData data) {
        this.token = token;
        this.data = data;
    }

    /**
     * Takes the serial first and the token second; both are Strings, so passing them in the wrong
     * order is not caught at compile time.
     */
    public AttendRequest(String requestSn, String token, AttendRequestData data) {
        this.requestSn = requestSn;
        this.token = token;
        this.data = data;
    }
}
