/*
 * Models an unbind request as request_sn, card_id and token strings plus an UnbindRequestData
 * payload. Build it with the four-argument constructor, or with the empty one and then the
 * setters.
 */
package com.sd.quantum.ble.model.unbind;

public class UnBindRequest {

    private String request_sn;
    private String card_id;
    private String token;
    private UnbindRequestData data;

    public String getCard_id() {
        return card_id;
    }

    public UnbindRequestData getData() {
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

    public void setData(UnbindRequestData data) {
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
        // Prints every field, token included, and nests UnbindRequestData's toString, which lists
        // app_type and account.
        return "UnBindRequest{"
                + "request_sn='" + request_sn + '\'' + ", card_id='" + card_id + '\'' + ", token='" + token
                + '\'' + ", data=" + data + '}';
    }

    /**
     * The arguments follow the field order request_sn, card_id, token, data. Each one is stored
     * without checks, so a null argument stays null.
     */
    public UnBindRequest(String request_sn,
                         String card_id,
                         String token,
                         UnbindRequestData data) {
        this.request_sn = request_sn;
        this.card_id = card_id;
        this.token = token;
        this.data = data;
    }

    public UnBindRequest() {
    }
}
