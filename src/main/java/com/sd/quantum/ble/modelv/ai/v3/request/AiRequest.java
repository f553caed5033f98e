/*
 * Envelope for an AI request: a request serial, a token and an AiRequestData payload. Callers
 * either pass a serial or let the one-argument constructor generate it, then attach data through
 * setData or the three-argument constructor.
 */
package com.sd.quantum.ble.modelv.ai.v3.request;

import java.util.UUID;

public class AiRequest {
    private String requestSn;
    private String token;
    private AiRequestData data;

    public AiRequestData getData() {
        return data;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public String getToken() {
        return token;
    }

    public void setData(AiRequestData data) {
        this.data = data;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Leaves requestSn, token and data all null.
     */
    public AiRequest() {
    }

    @Override
    public String toString() {
        return "AiRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Generates a random UUID string as the serial, so each call gets a fresh one; data stays null
     * until setData.
     */
    public AiRequest(String token) {
        this.token = token;
        this.requestSn = UUID.randomUUID().toString();
    }

    /**
     * Keeps the caller's serial as given; data remains null.
     */
    public AiRequest(String requestSn, String token) {
        this.requestSn = requestSn;
        this.token = token;
    }

    public AiRequest(String requestSn, String token, AiRequestData data) {
        this.requestSn = requestSn;
        this.token = token;
        this.data = data;
    }
}
