/*
 * Wraps a JoinFetchRequestData payload with a request serial and a token. It has no getters or
 * setters, so its fields are set only through the three-argument constructor.
 */
package com.sd.quantum.ble.modelv.meeting;

public class JoinFetchRequest {

    private String requestSn;
    private String token;
    private JoinFetchRequestData data;

    public JoinFetchRequest() {
    }

    @Override
    public String toString() {
        return "JoinFetchRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    public JoinFetchRequest(String requestSn, String token, JoinFetchRequestData data) {
        this.requestSn = requestSn;
        this.token = token;
        this.data = data;
    }
}
