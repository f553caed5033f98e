/*
 * Carries a group-key request: request_sn, card_id and token strings plus a GroupKeyGetRequestData
 * payload, with getters, setters, a toString and constructors for empty or full construction.
 */
package com.sd.quantum.ble.model;

public class GroupKeyGetRequest {
    private String request_sn;
    private String card_id;
    private String token;
    /**
     * Unlike the other fields this one is public, so code can set the payload directly or through
     * setData; both write the same reference.
     */
    public GroupKeyGetRequestData data;

    public GroupKeyGetRequest(){}

    public String getCard_id() {
        return card_id;
    }

    public GroupKeyGetRequestData getData() {
        return data;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public String getToken() {
        return token;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setData(GroupKeyGetRequestData data) {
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
        return "GroupKeyGetRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", card_id='" + card_id + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Argument order request_sn, card_id, token matches the field order. The three Strings are not
     * checked, so a swapped pair compiles unnoticed.
     */
    public GroupKeyGetRequest(String request_sn, String card_id, String token, GroupKeyGetRequestData data) {
        this.request_sn = request_sn;
        this.card_id = card_id;
        this.token = token;
        this.data = data;
    }
}
