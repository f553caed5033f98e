/*
 * Carries a bind request's card_id, request_sn, token and token_type, with getters, setters and a
 * toString of all four. token_type starts as "uum" in both constructors unless setToken_type later
 * replaces it.
 */
package com.sd.quantum.ble.model;

public class AutoBindRequest{

    public AutoBindRequest(){}

    private String card_id;
    private String request_sn;
    private String token;
    /**
     * The field initializer gives the no-argument constructor the same "uum" default that the
     * three-argument constructor sets explicitly.
     */
    private String token_type = "uum";

    public String getCard_id() {
        return card_id;
    }

    public String getRequest_sn() {
        return request_sn;
    }

    public String getToken() {
        return token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setRequest_sn(String request_sn) {
        this.request_sn = request_sn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    @Override
    public String toString() {
        return "AutoBindRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", token='" + token + '\'' +
                ", card_id='" + card_id + '\'' +
                ", token_type='" + token_type + '\'' +
                '}';
    }

    /**
     * Argument order is request_sn, token, card_id, which differs from the field order. All three
     * are Strings, so a swapped call still compiles.
     */
    public AutoBindRequest(String request_sn, String token, String card_id) {
        this.request_sn = request_sn;
        this.token = token;
        this.card_id = card_id;
        this.token_type = "uum";
    }
}
