/*
 * Carries a request_sn, a token and a CheckTokenRequestData payload, with getters, setters and a
 * toString that prints the token and the payload's own toString.
 */
package com.sd.quantum.ble.model;

public class CheckTokenRequest{

    public CheckTokenRequest(){}

    private String request_sn;
    private String token;
    private CheckTokenRequestData data;

    public CheckTokenRequestData getData() {
        return data;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public String getToken() {
        return token;
    }

    public void setData(CheckTokenRequestData data) {
        this.data = data;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "CheckTokenRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Sets all three fields in request_sn, token, data order. The data object is stored by
     * reference, so later changes to it show up in this request.
     */
    public CheckTokenRequest(String request_sn, String token, CheckTokenRequestData data) {
        this.request_sn = request_sn;
        this.token = token;
        this.data = data;
    }
}
