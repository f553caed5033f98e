/*
 * Carries a request serial, a token and a user plan id, all as strings.
 */
package com.sd.quantum.ble.model;

public class PlanUsedRequest
{
    private String request_sn;
    private String token;
    /**
     * user_plan_id is a string here, while the renewal and update payloads hold it as an int. A
     * value such as 12 therefore goes into this request as the text "12".
     */
    private String user_plan_id;

    public PlanUsedRequest() {
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public String getToken() {
        return token;
    }

    public String getUser_plan_id() {
        return user_plan_id;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_plan_id(String user_plan_id) {
        this.user_plan_id = user_plan_id;
    }

    @Override
    public String toString() {
        return "PlanUsedRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", token='" + token + '\'' +
                ", user_plan_id='" + user_plan_id + '\'' +
                '}';
    }

    public PlanUsedRequest(String request_sn, String token, String user_plan_id) {
        this.request_sn = request_sn;
        this.token = token;
        this.user_plan_id = user_plan_id;
    }
}
