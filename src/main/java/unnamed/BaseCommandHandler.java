/*
 * Base of every GAIA v3 feature plugin, tied to one vendorId and featureId pair and to a
 * Transport. Commands are built from the pair and sent through the Transport with the plugin's
 * timeout. Packets that come back are sorted by type into the abstract notification, response and
 * error hooks. start and stop move a volatile state between STOPPED and STARTED, and each calls
 * its hook only on a real change.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * The base of every GAIA v3 plugin: one feature of one vendor on the device. It sends commands of
 * its feature and gets back the notifications, responses and errors of its feature, and the
 * packets that could not be sent or were not answered.
 */
public abstract class BaseCommandHandler {

    /** How long a command waits for its response, in milliseconds. */
    public static final long DEFAULT_TIMEOUT = 5000L;

    /**
     * This value and featureId go into every command that sendCommand or sendBytes builds.
     */
    public final int vendorId;

    public final int featureId;

    /**
     * Every packet goes out through this transport, with this plugin as its owner.
     */
    public final Transport sender;

    /**
     * volatile so that a state change made on one thread is seen by getState on any other.
     */
    public volatile RecordingState state = RecordingState.STOPPED;

    public BaseCommandHandler(int vendorId, int featureId, Transport sender) {
        this.vendorId = vendorId;
        this.featureId = featureId;
        this.sender = sender;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getFeatureId() {
        return featureId;
    }

    /**
     * @return STARTED between start() and stop(), STOPPED otherwise.
     */
    public RecordingState getState() {
        return state;
    }

    /**
     * Called once the device accepted the notifications of the feature.
     */
    public final void start() {
        // A second start while already STARTED does nothing, so onStarted runs once per
        // connection.
        if (state != RecordingState.STARTED) {
            state = RecordingState.STARTED;
            onStarted();
        }
    }

    /**
     * Called when the device is disconnected.
     */
    public final void stop() {
        // stop without a matching start does nothing, so onStopped never runs before onStarted.
        if (state == RecordingState.STARTED) {
            state = RecordingState.STOPPED;
            onStopped();
        }
    }

    /**
     * Called when the version of the feature changed. Plugins whose commands depend on the version
     * override it.
     */
    public void notifyUpdated() {
    }

    /**
     * Subclasses may override this to give their commands a longer or shorter wait.
     */
    public long getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    public void send(Packet packet) {
        sender.sendPacket(this, packet, getTimeout());
    }

    /**
     * Sends a command of the feature without payload.
     */
    public void sendCommand(int command) {
        send(CommandBuilder.build(vendorId, featureId, command));
    }

    /**
     * Sends a command of the feature with a one-byte payload.
     */
    public void sendCommand(int command, int value) {
        // The value is cut to its low 8 bits; 300 is sent as 44.
        send(CommandBuilder.buildWithPayload(vendorId, featureId, command, new byte[]{(byte) value}));
    }

    /**
     * Sends a command of the feature whose payload is the one-byte value followed by the data.
     */
    public void sendCommand(int command, int value, byte[] data) {
        // Value 2 with data {7, 8} gives the payload {2, 7, 8}.
        send(CommandBuilder.buildWithPayload(vendorId, featureId, command, ByteUtils.concat(new byte[]{(byte) value}, data)));
    }

    public void sendBytes(int command, byte[] payload) {
        send(CommandBuilder.buildWithPayload(vendorId, featureId, command, payload));
    }

    /**
     * Hands a packet of the feature to the plugin.
     *
     * @param packet the packet received.
     * @param sent   the command it answers, null for a notification or an unexpected answer.
     */
    public void onReceived(ProtocolMessage packet, CommandPacket sent) {
        // Any packet of another type is silently ignored.
        if (packet instanceof BinaryMessage) {
            onNotification((BinaryMessage) packet);
        } else if (packet instanceof DataMessage) {
            onResponse((DataMessage) packet, sent);
        } else if (packet instanceof ErrorPacket) {
            onError((ErrorPacket) packet, sent);
        }
    }

    public abstract void onStarted();

    public abstract void onStopped();

    public abstract void onNotification(BinaryMessage notification);

    public abstract void onResponse(DataMessage response, CommandPacket sent);

    public abstract void onError(ErrorPacket error, CommandPacket sent);

    /**
     * The packet could not be sent, or its answer did not come in time.
     */
    public abstract void onFailed(Packet packet, Reason reason);
}
