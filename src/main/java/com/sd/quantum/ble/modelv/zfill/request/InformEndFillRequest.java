/*
 * Wraps an InformEndFillRequestBody payload with the shared header of serial number, card id,
 * token, app type and token type. It can be built empty and filled through setters, or made in one
 * call to the six-argument constructor. Nothing is validated, and toString nests the payload's own
 * text. The card id here and the one inside the payload are separate fields, so both must be set
 * when both are needed.
 */
package com.sd.quantum.ble.modelv.zfill.request;

public class InformEndFillRequest {
    private String request_sn;
    private String card_id;
    private String token;
    private String app_type;
    private String token_type;
    /**
     * Null until setData or the full constructor supplies it; toString then prints null for data.
     */
    private InformEndFillRequestBody data;

    public InformEndFillRequest() {
    }

    public String getApp_type() {
        return app_type;
    }

    public String getCard_id() {
        return card_id;
    }

    public InformEndFillRequestBody getData() {
        return data;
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

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setData(InformEndFillRequestBody data) {
        this.data = data;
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
        return "InformEndFillRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", card_id='" + card_id + '\'' +
                ", token='" + token + '\'' +
                ", app_type='" + app_type + '\'' +
                ", token_type='" + token_type + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Header strings in field order, payload last.
     */
    public InformEndFillRequest(String request_sn, String card_id, String token, String app_type, String token_type, InformEndFillRequestBody data) {
        this.request_sn = request_sn;
        this.card_id = card_id;
        this.token = token;
        this.app_type = app_type;
        this.token_type = token_type;
        this.data = data;
    }
}
