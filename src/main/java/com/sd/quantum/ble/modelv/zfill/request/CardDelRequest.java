/*
 * Wraps a CardDelRequestBody payload with a token, a card id and a request serial number for one
 * card deletion request. It implements Serializable and carries no app type or token type header,
 * unlike the other zfill request wrappers.
 */
package com.sd.quantum.ble.modelv.zfill.request;

import java.io.Serializable;

public class CardDelRequest implements Serializable {
    private String token;
    private String card_id;
    private String request_sn;
    private CardDelRequestBody data;

    public CardDelRequest() {
    }

    public String getCard_id() {
        return card_id;
    }

    public CardDelRequestBody getData() {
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

    public void setData(CardDelRequestBody data) {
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
        return "CardDelRequest{" +
                "token='" + token + '\'' +
                ", card_id='" + card_id + '\'' +
                ", request_sn='" + request_sn + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Parameter order is token, card id, serial number, then payload. This matches the field order
     * here, but not the serial-first order of the other requests.
     */
    public CardDelRequest(String token, String card_id, String request_sn, CardDelRequestBody data) {
        this.token = token;
        this.card_id = card_id;
        this.request_sn = request_sn;
        this.data = data;
    }
}
