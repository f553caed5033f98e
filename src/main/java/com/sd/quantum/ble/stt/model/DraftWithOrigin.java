/*
 * Extends the RFC 6455 WebSocket draft so that each client handshake it builds carries an Origin
 * header holding the URL given to the constructor.
 */
package com.sd.quantum.ble.stt.model;

import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshakeBuilder;

public class DraftWithOrigin extends Draft_6455{
    private String originUrl;

    public DraftWithOrigin(String originUrl) {
        this.originUrl = originUrl;
    }

    @Override
    public Draft copyInstance() {
        System.out.println(originUrl);
        // A copied draft must keep the same origin, or handshakes made through the copy would go
        // out without the header.
        return new DraftWithOrigin(originUrl);
    }

    /**
     * 在客户端握手请求中加入 Origin 头
     */
    @Override
    public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder request) {
        // The base handshake fields are filled first, and putting Origin afterwards leaves this
        // value in the request.
        super.postProcessHandshakeRequestAsClient(request);
        request.put("Origin", originUrl);
        return request;
    }
}
