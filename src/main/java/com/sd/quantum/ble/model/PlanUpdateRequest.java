/*
 * Carries a request serial, a token and a PlanUpdateRequestData payload that holds both a plan id
 * and a user plan id.
 */
package com.sd.quantum.ble.model;

public class PlanUpdateRequest
{
    private String request_sn;
    private String token;
    private PlanUpdateRequestData data;

    public PlanUpdateRequest() {
    }

    public PlanUpdateRequestData getData() {
        return data;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public String getToken() {
        return token;
    }

    public void setData(PlanUpdateRequestData data) {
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
        return "PlanUpdateRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Stores the three values as given. The payload is kept by reference, so later changes to that
     * payload object show through this request.
     */
    public PlanUpdateRequest(String request_sn, String token, PlanUpdateRequestData data) {
        this.request_sn = request_sn;
        this.token = token;
        this.data = data;
    }
}
