/*
 * Bundles one statistics report: a request_sn string plus StatAppInfo, StatUserInfo and StatAction
 * parts. The parts are held by reference and set with the full constructor or with setters.
 */
package com.sd.quantum.ble.model;

public class StatReportRequest {
    private String request_sn;
    private StatAppInfo app_info;
    private StatUserInfo user_info;
    private StatAction action_data;

    public StatReportRequest() {
    }

    public StatAction getAction_data() {
        return action_data;
    }

    public StatAppInfo getApp_info() {
        return app_info;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public StatUserInfo getUser_info() {
        return user_info;
    }

    public void setAction_data(StatAction action_data) {
        this.action_data = action_data;
    }

    public void setApp_info(StatAppInfo app_info) {
        this.app_info = app_info;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    public void setUser_info(StatUserInfo user_info) {
        this.user_info = user_info;
    }

    @Override
    public String toString() {
        // Nests each part's own toString, so one report's output includes the app info, user info
        // and action text. An unset part prints as null.
        return "StatReportRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", app_info=" + app_info +
                ", user_info=" + user_info +
                ", action_data=" + action_data +
                '}';
    }

    /**
     * Parameters follow field order. The three parts have distinct types, so the compiler rejects
     * them in the wrong positions.
     */
    public StatReportRequest(String request_sn, StatAppInfo app_info, StatUserInfo user_info, StatAction action_data) {
        this.request_sn = request_sn;
        this.app_info = app_info;
        this.user_info = user_info;
        this.action_data = action_data;
    }
}
