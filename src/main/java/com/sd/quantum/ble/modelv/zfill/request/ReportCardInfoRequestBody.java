/*
 * Holds the payload of a card-info report: an auth token, an ecm id and a nested
 * ReportCardInfoRequestBodyCard object. The other request bodies here hold only strings.
 */
package com.sd.quantum.ble.modelv.zfill.request;

public class ReportCardInfoRequestBody {
    private String auth_token;
    private String ecm_id;
    private ReportCardInfoRequestBodyCard card_info;

    public ReportCardInfoRequestBody() {
    }

    public String getAuth_token() {
        return auth_token;
    }

    public ReportCardInfoRequestBodyCard getCard_info() {
        return card_info;
    }

    public String getEcm_id() {
        return ecm_id;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setCard_info(ReportCardInfoRequestBodyCard card_info) {
        this.card_info = card_info;
    }

    public void setEcm_id(String ecm_id) {
        this.ecm_id = ecm_id;
    }

    /**
     * Stores the card_info reference as given, so later changes to that object show through
     * getCard_info.
     */
    public ReportCardInfoRequestBody(String auth_token, String ecm_id, ReportCardInfoRequestBodyCard card_info) {
        this.auth_token = auth_token;
        this.ecm_id = ecm_id;
        this.card_info = card_info;
    }
}
