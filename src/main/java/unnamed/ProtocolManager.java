/*
 * Wraps outgoing bytes with a protocol version and sends them over a replaceable CommandChannel.
 * It also forwards notification requests to that channel. The constructor subscribes two
 * background listeners to the registry. They keep protocolVersion current: timestamps of 4 or less
 * set it, and errors with a null source or any connection event other than CONNECTED reset it to
 * 1. Every call does nothing or returns -1 or false until setConnection supplies a channel.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SizeInfo;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolManager implements MessageTransport {

    public final FrameEncoder encoder;

    /**
     * Filled by the transport listener with the latest size reported for each SizeInfo key; a
     * repeated key overwrites the earlier value.
     */
    public final ConcurrentHashMap<SizeInfo, Integer> sizeCache = new ConcurrentHashMap<>();

    /**
     * Starts at 1 and falls back to 1 on a reset, so frames sent before any timestamp arrives
     * carry version 1.
     */
    public long protocolVersion = 1L;

    public final TransportListener protocolListener = new TransportListener() {
        @Override
        public ThreadMode getThread() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onTimestamp(long timestamp) {
            // Only the upper bound is checked: a timestamp of 3 sets the version to 3, 7 is
            // ignored, and 0 or a negative value is accepted as is.
            if (timestamp > 0x4L) {
            } else {
                ProtocolManager.this.protocolVersion = timestamp;
            }

        }

        @Override
        public void onSizeInfo(SizeInfo sinfo, int size) {
            ProtocolManager.this.sizeCache.put(sinfo, size);
        }

        @Override
        public void onError(Object o, Reason reason) {
            // Only an error without a source object resets the version; errors tied to a specific
            // object leave it unchanged.
            if (o == null) {
                ProtocolManager.this.protocolVersion = 1L;
            }

        }
    };

    public final ConnectionEventListener connectionListener = new ConnectionEventListener() {

        @Override
        public ThreadMode getThread() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onConnectionStateChanged(DeviceLink event, LinkStatus state) {}

        @Override
        public void onConnectionEvent(DeviceLink event, ConnectionState connectionEvent) {
            // Any event other than CONNECTED resets the version, so a later connection starts
            // again from version 1.
            if (connectionEvent != ConnectionState.CONNECTED) {
                ProtocolManager.this.protocolVersion = 1L;
            }
        }
    };

    public CommandChannel connection;

    public ProtocolManager(KeyedListRegistry config) {
        this.encoder = new FrameEncoder();
        config.subscribe(this.protocolListener);
        config.subscribe(this.connectionListener);
    }

    @Override
    public void enableNotifications(Collection<Long> collection) {
        // With no channel set, the request is dropped silently.
        CommandChannel current = this.connection;
        if (current != null) {
            current.addPending(collection);
        }

    }

    @Override
    public void disableNotifications(Collection<Long> collection) {
        CommandChannel current = this.connection;
        if (current != null) {
            current.removePending(collection);
        }

    }

    /**
     * Sends data over the current channel.
     *
     * @return the id returned by the channel, or -1 when no connected channel is set.
     */
    @Override
    public long sendData(byte[] data, boolean flush, StartStopResetListener listener) {
        // Stays -1 when there is no channel or the channel reports it is not connected, so callers
        // can tell that nothing was written.
        long sendState = -1L;
        CommandChannel current = this.connection;
        if (current != null && current.isConnected()) {
            // The current version is read at send time, so a frame encoded right after a reset
            // carries version 1.
            byte[] encoded = wrapWithVersion(this.protocolVersion, data);
            sendState = connection.write(encoded, flush, listener);
        }
        return sendState;
    }

    public final byte[] wrapWithVersion(long version, byte data[]) {
        return encoder.encode(version, false, data);
    }

    @Override
    public void requestNotifications(Collection<Long> collection) {
        CommandChannel current = this.connection;
        if (current != null) {
            current.clearPending(collection);
        }

    }

    /**
     * Replaces the channel.
     *
     * @return the previous channel.
     */
    public CommandChannel setConnection(CommandChannel status) {
        // The version is not touched here; it changes only through the listeners.
        CommandChannel current = this.connection;
        this.connection = status;
        return current;
    }

    @Override
    public boolean isConnected() {
        CommandChannel current = this.connection;
        return current != null && current.isConnected();
    }
}
