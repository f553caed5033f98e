/*
 * Bundles a request_sn, a card_id and an AppInfo for a challenge request, exposing them through
 * getters, setters and a toString that embeds the AppInfo's own toString.
 */
package com.sd.quantum.ble.model;

public class ChallengeRequest {
    private String request_sn;
    private String card_id;
    private AppInfo appinfo;

    /**
     * This is the only declared constructor and it takes all three values. Code that wants an
     * empty instance must pass nulls here.
     */
    public ChallengeRequest(String request_sn, String card_id, AppInfo appinfo) {
        this.request_sn = request_sn;
        this.card_id = card_id;
        this.appinfo = appinfo;
    }

    public AppInfo getAppinfo() {
        return appinfo;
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

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    @Override
    public String toString() {
        return "ChallengeRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", card_id='" + card_id + '\'' +
                ", appinfo=" + appinfo +
                '}';
    }
}
