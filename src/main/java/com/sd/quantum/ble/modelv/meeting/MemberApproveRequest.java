/*
 * Wraps a MemberApproveData payload with a request serial number, a token and a card id for one
 * approval request. The token and card id exist both here and inside the payload. Setting one copy
 * does not change the other, so each must be set where it is needed.
 */
package com.sd.quantum.ble.modelv.meeting;

public class MemberApproveRequest {
    private String requestSn;
    private String token;
    private MemberApproveData data;
    private String cardId;

    public MemberApproveRequest() {
    }

    public String getCardId() {
        return cardId;
    }

    public MemberApproveData getData() {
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

    public void setData(MemberApproveData data) {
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
        return "MemberApproveRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Leaves cardId null; use the four-argument constructor or setCardId when the outer card id is
     * needed.
     */
    public MemberApproveRequest(String requestSn, String token, MemberApproveData data) {
        this.requestSn = requestSn;
        this.token = token;
        this.data = data;
    }

    /**
     * Mind the argument order: cardId comes before the payload here, unlike the field declaration
     * order, which puts data before cardId.
     */
    public MemberApproveRequest(String requestSn, String token, String cardId, MemberApproveData data) {
        this.requestSn = requestSn;
        this.token = token;
        this.cardId = cardId;
        this.data = data;
    }
}
