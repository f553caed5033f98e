/*
 * Wraps a MeetingDelRequestData payload with a request serial, a token and a card id. The data
 * field is public, so it can be assigned directly as well as through setData, while the other
 * three fields are private.
 */
package com.sd.quantum.ble.modelv.meeting;

public class MeetingDelRequest {
    private String requestSn;
    private String token;
    private String cardId;
    /**
     * Because data is public, any code holding the request can replace it or set it to null
     * without going through setData.
     */
    public MeetingDelRequestData data;

    public MeetingDelRequest() {
    }

    public String getCardId() {
        return cardId;
    }

    public MeetingDelRequestData getData() {
        return data;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public String getToken() {
        return token;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setData(MeetingDelRequestData data) {
        this.data = data;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "MeetingDelRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", token='" + token + '\'' +
                ", cardId='" + cardId + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Sets all four fields in one call; the first three are Strings, in the order serial, token,
     * card id.
     */
    public MeetingDelRequest(String requestSn, String token, String cardId, MeetingDelRequestData data) {
        this.requestSn = requestSn;
        this.token = token;
        this.cardId = cardId;
        this.data = data;
    }
}
