/*
 * Wraps a CorpusRequestData payload with a token and a request serial number. The two-argument
 * constructor generates the serial itself from a random UUID, while the three-argument constructor
 * and the setters take it from the caller.
 */
package com.sd.quantum.ble.modelv.corpus;

import java.util.UUID;

public class CorpusRequest {
    private String token;
    private CorpusRequestData data;
    private String requestSn;

    public CorpusRequest() {
    }

    public CorpusRequestData getData() {
        return data;
    }

    public String getRequestSn() {
        return requestSn;
    }

    public String getToken() {
        return token;
    }

    public void setData(CorpusRequestData data) {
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
        return "CorpusRequest{" +
                "requestSn='" + requestSn + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Each call produces a new random UUID string, so two requests built from the same token and
     * data still carry different serials.
     */
    public CorpusRequest(String token, CorpusRequestData data) {
        this.token = token;
        this.data = data;
        this.requestSn = UUID.randomUUID().toString();
    }

    public CorpusRequest(String requestSn, String token, CorpusRequestData data) {
        this.requestSn = requestSn;
        this.token = token;
        this.data = data;
    }
}
