/*
 * Holds the payload of an end-of-fill notice. It has the same auth token, ecm ids, card id and key
 * length as ApplyEccBlobRequestBody, plus an apply_token and no signing key. All six values are
 * strings held as given, so unset ones remain null and key_len stays text.
 */
package com.sd.quantum.ble.modelv.zfill.request;

public class InformEndFillRequestBody {
    private String auth_token;
    /**
     * Same field name as in ApplyFillKeyRequestBody, but nothing in either class links the two
     * values.
     */
    private String apply_token;
    private String ecm_id;
    private String peer_ecm_id;
    private String card_id;
    private String key_len;

    public InformEndFillRequestBody() {
    }

    public String getApply_token() {
        return apply_token;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getEcm_id() {
        return ecm_id;
    }

    public String getKey_len() {
        return key_len;
    }

    public String getPeer_ecm_id() {
        return peer_ecm_id;
    }

    public void setApply_token(String apply_token) {
        this.apply_token = apply_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setEcm_id(String ecm_id) {
        this.ecm_id = ecm_id;
    }

    public void setKey_len(String key_len) {
        this.key_len = key_len;
    }

    public void setPeer_ecm_id(String peer_ecm_id) {
        this.peer_ecm_id = peer_ecm_id;
    }

    @Override
    public String toString() {
        return "InformEndFillRequestBody{" +
                "auth_token='" + auth_token + '\'' +
                ", apply_token='" + apply_token + '\'' +
                ", ecm_id='" + ecm_id + '\'' +
                ", peer_ecm_id='" + peer_ecm_id + '\'' +
                ", card_id='" + card_id + '\'' +
                ", key_len='" + key_len + '\'' +
                '}';
    }

    /**
     * Argument order is auth_token, then apply_token, then the ids and key_len. With six string
     * parameters, a swap compiles silently.
     */
    public InformEndFillRequestBody(String auth_token, String apply_token, String ecm_id, String peer_ecm_id, String card_id, String key_len) {
        this.auth_token = auth_token;
        this.apply_token = apply_token;
        this.ecm_id = ecm_id;
        this.peer_ecm_id = peer_ecm_id;
        this.card_id = card_id;
        this.key_len = key_len;
    }
}
