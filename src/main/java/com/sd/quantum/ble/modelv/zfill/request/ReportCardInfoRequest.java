/*
 * Wraps a ReportCardInfoRequestBody payload with the shared header of serial number, card id,
 * token, app type and token type, matching the other zfill request wrappers in shape. With the
 * no-argument constructor, fields start null and are filled through setters; the full constructor
 * sets all six at once. No value is checked.
 */
package com.sd.quantum.ble.modelv.zfill.request;

public class ReportCardInfoRequest {
    private String request_sn;
    private String card_id;
    private String token;
    private String app_type;
    private String token_type;
    private ReportCardInfoRequestBody data;

    public ReportCardInfoRequest() {
    }

    public String getApp_type() {
        return app_type;
    }

    public String getCard_id() {
        return card_id;
    }

    public ReportCardInfoRequestBody getData() {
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

    public void setData(ReportCardInfoRequestBody data) {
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

    /**
     * Takes the five header strings in field order, then the payload; a swapped pair of strings
     * compiles without error.
     */
    public ReportCardInfoRequest(String request_sn, String card_id, String token, String app_type, String token_type, ReportCardInfoRequestBody data) {
        this.request_sn = request_sn;
        this.card_id = card_id;
        this.token = token;
        this.app_type = app_type;
        this.token_type = token_type;
        this.data = data;
    }
}
