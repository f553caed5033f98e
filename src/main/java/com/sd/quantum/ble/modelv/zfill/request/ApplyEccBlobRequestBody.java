/*
 * Holds the payload sent inside ApplyEccBlobRequest: an auth token, an ecm_id and a peer_ecm_id, a
 * card id, a signing public key and a key length. Every field is a String, key_len included. A
 * length such as 10240 therefore travels as the text "10240", and any numeric check is left to the
 * code that reads it.
 */
package com.sd.quantum.ble.modelv.zfill.request;

public class ApplyEccBlobRequestBody {
    private String auth_token;
    private String ecm_id;
    private String peer_ecm_id;
    private String card_id;
    private String sign_public_key;
    /**
     * Kept as text; reading it with Integer.parseInt would throw NumberFormatException on null or
     * non-digit values.
     */
    private String key_len;

    public ApplyEccBlobRequestBody() {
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

    public String getSign_public_key() {
        return sign_public_key;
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

    public void setSign_public_key(String sign_public_key) {
        this.sign_public_key = sign_public_key;
    }

    @Override
    public String toString() {
        return "ApplyEccBlobRequestBody{" +
                "auth_token='" + auth_token + '\'' +
                ", ecm_id='" + ecm_id + '\'' +
                ", peer_ecm_id='" + peer_ecm_id + '\'' +
                ", card_id='" + card_id + '\'' +
                ", sign_public_key='" + sign_public_key + '\'' +
                ", key_len='" + key_len + '\'' +
                '}';
    }

    /**
     * Argument order matches field order. Since all six parameters are strings, swapping two of
     * them compiles without error, so check the order at each call.
     */
    public ApplyEccBlobRequestBody(String auth_token, String ecm_id, String peer_ecm_id, String card_id, String sign_public_key, String key_len) {
        this.auth_token = auth_token;
        this.ecm_id = ecm_id;
        this.peer_ecm_id = peer_ecm_id;
        this.card_id = card_id;
        this.sign_public_key = sign_public_key;
        this.key_len = key_len;
    }
}
