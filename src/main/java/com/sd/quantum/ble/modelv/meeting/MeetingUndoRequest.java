/*
 * Wraps a MeetingUndoRequestData payload with a request serial, a token and a card id; it has the
 * same shape as MeetingDelRequest but a distinct payload type.
 */
package com.sd.quantum.ble.modelv.meeting;

public class MeetingUndoRequest {

    private String requestSn;
    private String token;
    private String cardId;
    /**
     * data is public while the other fields are private, so it can be read or replaced without the
     * accessors.
     */
    public MeetingUndoRequestData data;


    public MeetingUndoRequest() {
    }

    public String getCardId() {
        return cardId;
    }

    public MeetingUndoRequestData getData() {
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

    public void setData(MeetingUndoRequestData data) {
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
        return "MeetingUndoRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", token='" + token + '\'' +
                ", cardId='" + cardId + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Fills every field; the three leading String parameters go in the order serial, token, card
     * id.
     */
    public MeetingUndoRequest(String requestSn, String token, String cardId, MeetingUndoRequestData data) {
        this.requestSn = requestSn;
        this.token = token;
        this.cardId = cardId;
        this.data = data;
    }
}
