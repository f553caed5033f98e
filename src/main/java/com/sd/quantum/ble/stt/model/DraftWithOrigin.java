package com.sd.quantum.ble.stt.model;

import unnamed.HandshakeDraft;
import unnamed.HandshakeRequest;
import unnamed.WebSocketDraft;

/**
 * WebSocket draft that adds a fixed Origin header to every client handshake it processes.
 */
public class DraftWithOrigin extends WebSocketDraft{
    private String originUrl;

    public DraftWithOrigin(String originUrl) {
        this.originUrl = originUrl;
    }

    @Override
    public HandshakeDraft copyInstance() {
        System.out.println(originUrl);
        // The copy keeps the same origin, so every handshake made from a copy sends the same
        // Origin header.
        return new DraftWithOrigin(originUrl);
    }

    /**
     * 在客户端握手请求中加入 Origin 头
     */
    @Override
    public HandshakeRequest postProcessHandshakeRequestAsClient(HandshakeRequest request) {
        super.postProcessHandshakeRequestAsClient(request);
        // Runs after the parent's processing, so this Origin value replaces any Origin the parent
        // set.
        request.putHeader("Origin", originUrl);
        return request;
    }
}
