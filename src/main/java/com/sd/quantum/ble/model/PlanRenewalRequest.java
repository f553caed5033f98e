/*
 * Pairs a request serial with a PlanRenewalRequestData payload that names a user plan id. Unlike
 * the other request classes here, it has no token field.
 */
package com.sd.quantum.ble.model;

public class PlanRenewalRequest
{
    private String request_sn;
    private PlanRenewalRequestData data;

    public PlanRenewalRequest() {
    }

    public PlanRenewalRequestData getData() {
        return data;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public void setData(PlanRenewalRequestData data) {
        this.data = data;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    @Override
    public String toString() {
        // The payload is printed through its own toString, for example
        // data=PlanRenewalRequestData{user_plan_id=5}.
        return "PlanRenewalRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", data=" + data +
                '}';
    }

    public PlanRenewalRequest(String request_sn, PlanRenewalRequestData data) {
        this.request_sn = request_sn;
        this.data = data;
    }
}
