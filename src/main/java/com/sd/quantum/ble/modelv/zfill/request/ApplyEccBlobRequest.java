/*
 * Wraps an ApplyEccBlobRequestBody payload with the request header fields: serial number, card id,
 * token, app type and token type. The same header shape is repeated in ApplyFillKeyRequest,
 * InformEndFillRequest and ReportCardInfoRequest, each with its own body type. All header values
 * are unchecked strings. card_id also appears inside the body, and setting one copy does not
 * change the other.
 */
package com.sd.quantum.ble.modelv.zfill.request;

public class ApplyEccBlobRequest {
    private String request_sn;
    private String card_id;
    private String token;
    private String app_type;
    private String token_type;
    /**
     * Nested payload; toString prints it through the body's own toString.
     */
    private ApplyEccBlobRequestBody data;

    public ApplyEccBlobRequest() {
    }

    /**
     * Accessor names keep the underscores of the fields, so getter, setter and field pair up under
     * the same bean property name.
     */
    public String getApp_type() {
        return app_type;
    }

    public String getCard_id() {
        return card_id;
    }

    public ApplyEccBlobRequestBody getData() {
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

    public void setData(ApplyEccBlobRequestBody data) {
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
        return "ApplyEccBlobRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", card_id='" + card_id + '\'' +
                ", token='" + token + '\'' +
                ", app_type='" + app_type + '\'' +
                ", token_type='" + token_type + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Arguments follow the field order, with the payload last.
     */
    public ApplyEccBlobRequest(String request_sn, String card_id, String token, String app_type, String token_type, ApplyEccBlobRequestBody data) {
        this.request_sn = request_sn;
        this.card_id = card_id;
        this.token = token;
        this.app_type = app_type;
        this.token_type = token_type;
        this.data = data;
    }
}
