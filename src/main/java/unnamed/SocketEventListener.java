/*
 * Callback contract for one socket connection's lifecycle: handshake, readiness, text and binary
 * messages, frames, pongs, sent and received messages, closing, closed, stop, reconnect and
 * errors. Implementations also supply the remote address, the protocol string (which may throw
 * ProtocolException) and a Handshake route for a server request.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface SocketEventListener {
    void onPong(Connection conn, Message message);

    void onMessage(Connection conn, String msg);

    void onError(Connection conn, Exception ex);

    InetSocketAddress getRemoteAddress(Connection conn);

    void onReconnect(Connection conn, int anInt, String s3);

    void onFrame(Connection conn, ConnectionFrame frame);

    void onReady(Connection conn);

    void onSent(Connection conn, Message message);

    void onReceived(Connection conn, Message message);

    void onClosed(Connection conn, Request request);

    void onHandshake(Connection conn, Request request, Response response);

    Handshake createRoute(Connection conn, Server2 server, Request request);

    String getProtocol(Connection conn) throws ProtocolException;

    void onClosing(Connection conn, int code, String reason, boolean remote);

    void onBinary(Connection conn, ByteBuffer buffer);

    void onStop(Connection conn, int anInt, String s1, boolean remote);
}
