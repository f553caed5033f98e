/*
 * Carries only a request serial and a token, the same two string fields as PlanRequest.
 */
package com.sd.quantum.ble.model;

public class UnRegisterRequest
{
    private String request_sn;
    private String token;

    public UnRegisterRequest() {
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public String getToken() {
        return token;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "UnRegisterRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

    /**
     * Both strings are stored as given; nothing checks them for null or empty values.
     */
    public UnRegisterRequest(String request_sn, String token) {
        this.request_sn = request_sn;
        this.token = token;
    }
}
