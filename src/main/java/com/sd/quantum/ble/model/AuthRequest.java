/*
 * Top-level request combining request_sn and card_id with a nested AppInfo and AuthInfo; toString
 * embeds their own toString output.
 */
package com.sd.quantum.ble.model;

public class AuthRequest {
    private String request_sn;
    private String card_id;
    /**
     * Both nested objects are held by reference, so later setter calls on them change what this
     * request carries.
     */
    private AppInfo appinfo;
    private AuthInfo auth;

    public AuthRequest(String request_sn, String card_id, AppInfo appinfo, AuthInfo auth) {
        this.request_sn = request_sn;
        this.card_id = card_id;
        this.appinfo = appinfo;
        this.auth = auth;
    }
    /**
     * Leaves all four fields null so they can be filled through setters.
     */
    public AuthRequest() {
    }
    public AppInfo getAppinfo() {
        return appinfo;
    }

    public AuthInfo getAuth() {
        return auth;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public void setAppinfo(AppInfo appinfo) {
        this.appinfo = appinfo;
    }

    public void setAuth(AuthInfo auth) {
        this.auth = auth;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    @Override
    public String toString() {
        return "AuthRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", card_id='" + card_id + '\'' +
                ", appinfo=" + appinfo +
                ", auth=" + auth +
                '}';
    }
}
