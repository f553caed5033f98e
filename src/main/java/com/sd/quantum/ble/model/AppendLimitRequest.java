/*
 * Holder that pairs request_sn and token strings with an AppendLimitRequestData payload; toString
 * prints the payload through its own toString.
 */
package com.sd.quantum.ble.model;

public class AppendLimitRequest {
    private String request_sn;
    private String token;
    /**
     * Null until set, in which case toString prints data=null.
     */
    private AppendLimitRequestData data;

    public AppendLimitRequestData getData() {
        return data;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public String getToken() {
        return token;
    }

    public void setData(AppendLimitRequestData data) {
        this.data = data;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public AppendLimitRequest(String request_sn, String token, AppendLimitRequestData data) {
        this.request_sn = request_sn;
        this.token = token;
        this.data = data;
    }
    /**
     * Leaves all three fields null so they can be filled through setters.
     */
    public AppendLimitRequest() {
    }

    @Override
    public String toString() {
        return "AppendLimitRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }
}
