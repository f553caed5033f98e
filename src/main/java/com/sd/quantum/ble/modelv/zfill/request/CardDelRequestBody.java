/*
 * Holds the eight string fields of a card deletion payload: operation and search types, a card id,
 * an account, an imei, a timestamp, a signature and an app type. None of them is parsed or checked
 * here. The class applies no format to the timestamp or the signature and simply holds what it is
 * given.
 */
package com.sd.quantum.ble.modelv.zfill.request;

public class CardDelRequestBody {

    private String op_type;
    private String search_type;
    private String card_id;
    private String account;
    private String imei;
    /**
     * Stored as text; this class fixes no time unit or format.
     */
    private String timestamp;
    /**
     * Plain text held as given; this class computes and verifies nothing.
     */
    private String signature;
    /**
     * app_type is a header field on the other zfill requests, but here it sits inside the payload.
     */
    private String app_type;

    public CardDelRequestBody() {
    }

    public String getAccount() {
        return account;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getImei() {
        return imei;
    }

    public String getOp_type() {
        return op_type;
    }

    public String getSearch_type() {
        return search_type;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOp_type(String op_type) {
        this.op_type = op_type;
    }

    public void setSearch_type(String search_type) {
        this.search_type = search_type;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "CardDelRequestBody{" +
                "op_type='" + op_type + '\'' +
                ", search_type='" + search_type + '\'' +
                ", card_id='" + card_id + '\'' +
                ", account='" + account + '\'' +
                ", imei='" + imei + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                ", app_type='" + app_type + '\'' +
                '}';
    }

    /**
     * Eight string parameters in field order. Because they share one type, a swapped pair such as
     * account and imei compiles silently, so keep the order at each call.
     */
    public CardDelRequestBody(String op_type, String search_type, String card_id, String account, String imei, String timestamp, String signature, String app_type) {
        this.op_type = op_type;
        this.search_type = search_type;
        this.card_id = card_id;
        this.account = account;
        this.imei = imei;
        this.timestamp = timestamp;
        this.signature = signature;
        this.app_type = app_type;
    }
}
