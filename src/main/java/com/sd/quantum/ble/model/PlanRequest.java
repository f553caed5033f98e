/*
 * Carries only a request serial and a token, both strings, with no further payload.
 */
package com.sd.quantum.ble.model;

public class PlanRequest
{
    private String request_sn;
    private String token;

    public PlanRequest() {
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
        return "PlanRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

    /**
     * Both values are stored as given; nothing trims, validates or checks them for null.
     */
    public PlanRequest(String request_sn, String token) {
        this.request_sn = request_sn;
        this.token = token;
    }
}
