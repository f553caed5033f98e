/*
 * Carries the fields of a group permission request as four strings: a request serial, a token, an
 * app type and an account. All fields can be changed through setters. The four-argument
 * constructor takes them in the same order that toString prints them.
 */
package com.sd.quantum.ble.model;

public class GroupPermissionRequest
{
    private String request_sn;
    private String token;
    private String app_type;
    private String account;

    public GroupPermissionRequest() {
    }

    public String getAccount() {
        return account;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public String getToken() {
        return token;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // String fields are printed inside single quotes, so a null field shows as 'null' and
        // looks the same as the literal text null.
        return "GroupPermissionRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", token='" + token + '\'' +
                ", app_type='" + app_type + '\'' +
                ", account='" + account + '\'' +
                '}';
    }

    public GroupPermissionRequest(String request_sn, String token, String app_type, String account) {
        this.request_sn = request_sn;
        this.token = token;
        this.app_type = app_type;
        this.account = account;
    }
}
