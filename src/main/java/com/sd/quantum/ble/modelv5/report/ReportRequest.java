/*
 * Assembles a report from a request serial and a token, grouping three parts: the action
 * (ReportActionData), app and device details (ReportAppInfo) and user details (ReportUserInfo).
 * Unlike RegisterRequest, no constructor here generates a serial, so requestSn holds whatever the
 * caller passes or sets.
 */
package com.sd.quantum.ble.modelv5.report;

public class ReportRequest {
    private String requestSn;
    private String token;
    private ReportActionData actionData;
    private ReportAppInfo appInfo;
    private ReportUserInfo userInfo;

    /**
     * Leaves all five fields null until setters are called.
     */
    public ReportRequest() {
    }

    public ReportActionData getActionData() {
        return actionData;
    }

    public ReportAppInfo getAppInfo() {
        return appInfo;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public String getToken() {
        return token;
    }

    public ReportUserInfo getUserInfo() {
        return userInfo;
    }

    public void setActionData(ReportActionData actionData) {
        this.actionData = actionData;
    }

    public void setAppInfo(ReportAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserInfo(ReportUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        // Nests each part's own toString and prints the token in full.
        return "ReportRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", token='" + token + '\'' +
                ", actionData=" + actionData +
                ", appInfo=" + appInfo +
                ", userInfo=" + userInfo +
                '}';
    }

    /**
     * The three parts are stored as references, not copies, so later changes to those objects show
     * through this request.
     */
    public ReportRequest(String requestSn, String token, ReportActionData actionData, ReportAppInfo appInfo, ReportUserInfo userInfo) {
        this.requestSn = requestSn;
        this.token = token;
        this.actionData = actionData;
        this.appInfo = appInfo;
        this.userInfo = userInfo;
    }
}
