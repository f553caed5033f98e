/*
 * Holds a bind request as a mutable bean: a request serial, a card id, a token and a nested
 * YcBindRequestData payload. The no-argument constructor plus setters let a caller fill it step by
 * step, while the four-argument constructor sets every field at once.
 */
package com.sd.quantum.ble.model.bind;

public class YcBindRequest {
    private String request_sn;
    private String card_id;
    private String token;
    private YcBindRequestData data;

    /**
     * Leaves every field null until the setters are called.
     */
    public YcBindRequest() {
    }

    public String getCard_id() {
        return card_id;
    }

    public YcBindRequestData getData() {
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

    public void setData(YcBindRequestData data) {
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
        // The nested payload is printed through YcBindRequestData.toString(), or as null when data
        // is unset.
        return "YcBindRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", card_id='" + card_id + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    public YcBindRequest(String request_sn, String card_id, String token, YcBindRequestData data) {
        this.request_sn = request_sn;
        this.card_id = card_id;
        this.token = token;
        this.data = data;
    }
}
