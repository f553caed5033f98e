/*
 * Wraps one request: three top-level strings plus a nested GroupKeyIdRequestData payload. It is
 * built either with the full constructor or with the empty constructor and setters.
 */
package com.sd.quantum.ble.model;

public class GroupKeyIdRequest {
    private String request_sn;
    private String card_id;
    private String token;
    /**
     * Held by reference. toString embeds this object's own toString, and prints null when no
     * payload was set.
     */
    private GroupKeyIdRequestData data;

    public GroupKeyIdRequest() {
    }

    public String getCard_id() {
        return card_id;
    }

    public GroupKeyIdRequestData getData() {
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

    public void setData(GroupKeyIdRequestData data) {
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
        return "GroupKeyIdRequest{" +
                "request_sn='" + request_sn + '\'' +
                ", card_id='" + card_id + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Takes arguments in field order. The first three are all strings, so the compiler does not
     * check their order.
     */
    public GroupKeyIdRequest(String request_sn, String card_id, String token, GroupKeyIdRequestData data) {
        this.request_sn = request_sn;
        this.card_id = card_id;
        this.token = token;
        this.data = data;
    }
}
