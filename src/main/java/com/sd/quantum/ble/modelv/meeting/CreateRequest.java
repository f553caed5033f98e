/*
 * Wraps a CreateRequestData payload with a request serial, a token and a card id. It has no
 * getters or setters, so its fields are filled only by the four-argument constructor and are shown
 * only by toString.
 */
package com.sd.quantum.ble.modelv.meeting;

public class CreateRequest {
    private String requestSn;
    private String token;
    private String cardId; //卡片信息
    private CreateRequestData data; //会议数据体

    public CreateRequest() {
    }

    @Override
    public String toString() {
        return "CreateRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", token='" + token + '\'' +
                ", cardId='" + cardId + '\'' +
                ", data=" + data +
                '}';
    }

    public CreateRequest(String requestSn, String token, String cardId, CreateRequestData data) {
        this.requestSn = requestSn;
        this.token = token;
        this.cardId = cardId;
        this.data = data;
    }
}
