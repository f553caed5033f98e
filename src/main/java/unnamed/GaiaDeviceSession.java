/*
 * Drives the basic GAIA command channel: it sends numbered commands and routes their responses,
 * errors and send failures to notifiers for device info and protocol parameters, to per-channel
 * handlers, to registration callbacks and to a feature-list callback. onResponse, onError and
 * onFailed each switch on the command number, so a number names the same request in all three.
 * Multi-part reads keep partial state between replies: user features in userFeaturesBuilder, and
 * supported features in featuresCallback and featureVersions. On start it registers both notifiers
 * and, from status 2, sets the protocol version to 4, which opens the parameter negotiation that
 * handleProtocolParameter continues.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.FlowControlInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SizeInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GaiaDeviceSession extends NotificationRegistration implements Basic {

    /**
     * Keyed by channel id. Commands 9 and 10 are routed by the id parsed from their payload and
     * are dropped when no handler is registered under it.
     */
    public final ConcurrentHashMap<Integer, ChannelHandler> channelHandlers = new ConcurrentHashMap<>();

    public final DeviceInfoNotifier deviceInfoListener = new DeviceInfoNotifier();

    public final TransportInfoDispatcher protocolParams = new TransportInfoDispatcher();

    /**
     * Keyed by channel type value. registerCallback puts entries here, and replies to command 7
     * look them up through getPayloadSize.
     */
    public final ConcurrentHashMap<Integer, RegistrationCallback> commandCallbacks = new ConcurrentHashMap<>();

    /**
     * Collects user-feature chunks. While non-null a read is in progress, and requestDeviceInfo
     * refuses to start another.
     */
    public UserFeaturesBuilder userFeaturesBuilder;

    /**
     * Non-null while the supported features are read (commands 1 and 2).
     */
    public FeaturesCallback featuresCallback;

    /**
     * Feature id to version, kept in arrival order across chunks and cleared by each
     * fetchFeatures.
     */
    public final Map<Integer, Integer> featureVersions = new LinkedHashMap<>();

    public GaiaDeviceSession(Transport transport) {
        super(ChannelType.BASIC, transport);
    }

    @Override
    public void onStarted() {
        EventBus.getPublicationManager().register(deviceInfoListener);
        EventBus.getPublicationManager().register(protocolParams);
        // Parameter commands are only sent from status 2 upward.
        if (this.getStatus() >= 2) {
            setProtocolParameter(ConfigParam.PROTOCOL_VERSION, 4L);
        }
    }

    @Override
    public void onStopped() {
        EventBus.getPublicationManager().unregister(deviceInfoListener);
    }

    @Override
    public void onError(ErrorPacket message, CommandPacket command) {
        Reason reason = Reason.valueOf(message.getStatusCode());
        // Channel and parameter errors are decoded from the sent command's payload, which names
        // the channel or parameter. With no command, the parsers get an empty array.
        byte[] response = command != null ? command.getPayload() : new byte[0];
        switch (message.getCommand()) {
            case 5:
            case 4:
            case 3: {
                // Commands 3, 4 and 5 read the serial number, variant name and application
                // version, and each error is reported against that field.
                if (message.getCommand() == 5) {
                    deviceInfoListener.onDeviceError(DeviceInfo.APPLICATION_VERSION, reason);
                } else if (message.getCommand() == 4) {
                    deviceInfoListener.onDeviceError(DeviceInfo.VARIANT_NAME, reason);
                } else {
                    deviceInfoListener.onDeviceError(DeviceInfo.SERIAL_NUMBER, reason);
                }
                break;
            }
            case 14:
            case 15: {
                // Dropping the builder discards any chunks gathered so far and lets a new
                // USER_FEATURES request start.
                userFeaturesBuilder = null;
                deviceInfoListener.onDeviceError(DeviceInfo.USER_FEATURES, reason);
                break;
            }
            case 12:
            case 13: {
                ProtocolParameter var = new ProtocolParameter(response);
                protocolParams.dispatchInfo(var.getParameter(), reason);
                break;
            }
            case 7: {
                notifyCallbackFailure(command, reason);
                break;
            }
            case 10: {
                handleChannelStatus(new ChannelStatusRequest(response), reason);
                break;
            }
            case 9: {
                handleChannelEvent(new ChannelStatusRequest(response), reason);
                break;
            }
            case 0: {
                deviceInfoListener.onDeviceError(DeviceInfo.GAIA_VERSION, reason);
                break;
            }
            case 1:
            case 2: {
                failFeatures(reason);
                break;
            }
        }
    }

    @Override
    public void onNotification(BinaryMessage message) {
        int status = message.getCommand();
        if (status == 0) {
            // Only notification 0, the charger status, is handled: a value read from offset 0 is
            // mapped to a ChargerState.
            int charger = ByteUtils.readInt(message.getData(), 0);
            ChargerState info = ChargerState.fromValue(charger);
            deviceInfoListener.onDeviceInfo(DeviceInfo.CHARGER_STATUS, info);
        }
    }

    @Override
    public void onFailed(Packet message, Reason reason) {
        // Only a command packet can be matched to a request, so any other failed packet is
        // ignored.
        if (!(message instanceof CommandPacket)) {
            return;
        }
        CommandPacket command = (CommandPacket) message;
        switch (command.getCommand()) {
            case 5:
            case 10:
            case 3:
            case 4: {
                // Command 10 shares this branch with the device-info reads, but the final else
                // still sends it to handleChannelStatus.
                if (command.getCommand() == 5) {
                    deviceInfoListener.onDeviceError(DeviceInfo.APPLICATION_VERSION, reason);
                } else if (command.getCommand() == 4) {
                    deviceInfoListener.onDeviceError(DeviceInfo.VARIANT_NAME, reason);
                } else if (command.getCommand() == 3) {
                    deviceInfoListener.onDeviceError(DeviceInfo.SERIAL_NUMBER, reason);
                } else {
                    handleChannelStatus(new ChannelStatusRequest(command.getPayload()), reason);
                }
                break;
            }
            case 14:
            case 15: {
                userFeaturesBuilder = null;
                deviceInfoListener.onDeviceError(DeviceInfo.USER_FEATURES, reason);
                break;
            }
            case 9: {
                handleChannelEvent(new ChannelStatusRequest(command.getPayload()), reason);
                break;
            }
            case 7: {
                notifyCallbackFailure(command, reason);
                break;
            }
            case 12:
            case 13: {
                ProtocolParameter var = new ProtocolParameter(message.getPayload());
                protocolParams.dispatchInfo(var.getParameter(), reason);
                break;
            }
            case 0: {
                deviceInfoListener.onDeviceError(DeviceInfo.GAIA_VERSION, reason);
                break;
            }
            case 1:
            case 2: {
                failFeatures(reason);
                break;
            }
        }
    }

    @Override
    public void onResponse(DataMessage event, CommandPacket command) {
        switch (event.getCommand()) {
            // Both commands carry a chunk of the supported-feature list; command 2 is the
            // follow-up request.
            case 1:
            case 2: {
                handleFeatures(event.getData());
                break;
            }
            case 7: {
                notifyCallbackSuccess(event, command);
                break;
            }
            case 10: {
                ChannelStatusRequest var = new ChannelStatusRequest(event.getData());
                // A status reply for an unknown channel id is dropped.
                ChannelHandler channel = channelHandlers.get(var.getChannelId());
                if (channel != null) {
                    channel.onChannelStatus(var);
                }
                break;
            }
            case 9: {
                ChannelStatusRequest var = new ChannelStatusRequest(event.getData());
                ChannelHandler channel = channelHandlers.get(var.getChannelId());
                if (channel != null) {
                    channel.onChannelEvent(var);
                }
                break;
            }
            case 5: {
                StringPayload info = new StringPayload(event.getData());
                deviceInfoListener.onDeviceInfo(DeviceInfo.APPLICATION_VERSION, info.getValue());
                break;
            }
            case 0:
            case 3: {
                if (event.getCommand() == 0) {
                    VersionPayload info = new VersionPayload(event.getData());
                    deviceInfoListener.onDeviceInfo(DeviceInfo.GAIA_VERSION, info.getVersion());
                } else {
                    StringPayload info = new StringPayload(event.getData());
                    deviceInfoListener.onDeviceInfo(DeviceInfo.SERIAL_NUMBER, info.getValue());
                }
                break;
            }
            case 14:
            case 15: {
                handleUserFeatures(new UserFeaturesChunk(event.getData()));
                break;
            }
            case 12: {
                ProtocolParameter param = new ProtocolParameter(event.getData());
                applyParameter(param);
                break;
            }
            case 4: {
                StringPayload info = new StringPayload(event.getData());
                deviceInfoListener.onDeviceInfo(DeviceInfo.VARIANT_NAME, info.getValue());
                break;
            }
            case 13: {
                // Only the acknowledgement of a set (13) moves the negotiation on; a read reply
                // (12) just publishes the value.
                ProtocolParameter param = new ProtocolParameter(event.getData());
                applyParameter(param);
                handleProtocolParameter(param);
                break;
            }
        }
    }

    // First payload byte of the event (or else of the command); 128 when neither has one.
    public final int getPayloadSize(DataMessage event, CommandPacket command) {
        byte[] eventPayload = event != null ? event.getData() : null;
        byte[] commandPayload = command != null ? command.getPayload() : null;
        // The reply's payload is preferred only from status 2. Below that, or when the reply is
        // empty, the sent command's payload decides, so a registration reply with no data still
        // finds its callback by the type that was sent.
        if (this.getStatus() >= 2 && eventPayload != null &&
                eventPayload.length >= 1) {
            return ByteUtils.readInt(eventPayload, 0);
        }
        if (commandPayload != null && commandPayload.length >= 1) {
            return ByteUtils.readInt(commandPayload, 0);
        }
        // The callback lookups then only succeed if something is registered under 128.
        return 128;
    }

    public final boolean requestProtocolParameter(ConfigParam info) {
        // Below status 2 nothing is sent and false is returned.
        if (getStatus() < 2) {
            return false;
        }
        // A read goes out as command 12. Its reply is only published by applyParameter, with no
        // further negotiation.
        sendCommand(12, info.getValue());
        return true;
    }

    public final void handleChannelStatus(ChannelStatusRequest status, Reason reason) {
        // A failed status request is reported to that channel's handler as an error, and unknown
        // ids are ignored.
        ChannelHandler channel = channelHandlers.get(status.getChannelId());
        if (channel != null) {
            channel.onChannelError(status.getChannelId(), reason);
        }
    }

    public final void handleChannelEvent(ChannelStatusRequest event, Reason reason) {
        // A failed event request is reported through the same onChannelError path as a status
        // request.
        ChannelHandler channel = channelHandlers.get(event.getChannelId());
        if (channel != null) {
            channel.onChannelError(event.getChannelId(), reason);
        }
    }

    @Override
    public void registerCallback(ChannelType connection, RegistrationCallback callback) {
        // The callback is stored before the command goes out, so the reply's lookup can find it. A
        // second registration for the same type replaces the first.
        commandCallbacks.put(connection.getValue(), callback);
        sendCommand(7, connection.getValue());
    }

    public final void notifyCallbackSuccess(DataMessage event, CommandPacket command) {
        int type = getPayloadSize(event, command);
        RegistrationCallback callback = commandCallbacks.get(type);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public final void notifyCallbackFailure(CommandPacket command, Reason reason) {
        int type = getPayloadSize(null, command);
        RegistrationCallback callback = commandCallbacks.get(type);
        if (callback != null) {
            callback.onFailure(reason);
        }
    }

    public final void handleUserFeatures(UserFeaturesChunk features) {
        // Created here if a chunk arrives when no read is in progress.
        if (userFeaturesBuilder == null) {
            userFeaturesBuilder = new UserFeaturesBuilder();
        }
        userFeaturesBuilder.add(features.getFeatures());
        // Each chunk says whether more follow and supplies the payload for the next command 15.
        // The full list is only published after the last chunk.
        if (features.hasMore()) {
            sendBytes(15, features.getNextPayload());
            return;
        }
        UserFeatures userFeatures = userFeaturesBuilder.build();
        deviceInfoListener.onDeviceInfo(DeviceInfo.USER_FEATURES, userFeatures);
        // Clearing the builder ends the read, so USER_FEATURES can be requested again.
        userFeaturesBuilder = null;
    }

    public final void handleProtocolParameter(ProtocolParameter param) {
        // From version 4, MAX_TX_PACKET_SIZE is set, and its acknowledgement then triggers reads
        // of the three other sizes. Below version 4 it is only read, and that read reply doesn't
        // continue the chain.
        if (param.getParameter() == ConfigParam.PROTOCOL_VERSION) {
            if (param.getValue() >= 4) {
                setProtocolParameter(ConfigParam.MAX_TX_PACKET_SIZE, 0x10009L);
            } else {
                requestProtocolParameter(ConfigParam.MAX_TX_PACKET_SIZE);
            }
        } else if (param.getParameter() == ConfigParam.MAX_TX_PACKET_SIZE) {
            requestProtocolParameter(ConfigParam.OPTIMUM_RX_PACKET_SIZE);
            requestProtocolParameter(ConfigParam.OPTIMUM_TX_PACKET_SIZE);
            requestProtocolParameter(ConfigParam.MAX_RX_PACKET_SIZE);
        }
    }

    @Override
    public void fetchFeatures(FeaturesCallback callback) {
        // Replaces any pending callback and restarts the list from empty before asking for the
        // first chunk.
        featuresCallback = callback;
        featureVersions.clear();
        sendCommand(1);
    }

    /**
     * Payload of commands 1 and 2: a "more to come" byte, then a feature id and its version for
     * each feature. Command 2 asks for the rest of the list.
     */
    public final void handleFeatures(byte[] data) {
        // Pairs start at index 1, after the flag byte, and a trailing odd byte is ignored.
        // Example: {1, 7, 2, 9, 1} stores 7→2 and 9→1, then sends command 2 because the flag is
        // non-zero. Empty data skips both steps and delivers the list.
        for (int i = 1; i + 1 < data.length; i += 2) {
            featureVersions.put(data[i] & 0xFF, data[i + 1] & 0xFF);
        }
        if (data.length > 0 && data[0] != 0) {
            sendCommand(2);
            return;
        }
        // The callback is cleared before it is called and is given a copy, so a later fetch can't
        // change the map it received.
        FeaturesCallback callback = featuresCallback;
        featuresCallback = null;
        if (callback != null) {
            callback.onFeatures(new LinkedHashMap<>(featureVersions));
        }
    }

    public final void failFeatures(Reason reason) {
        // Clearing the callback before calling it means each fetch reports a failure at most once.
        FeaturesCallback callback = featuresCallback;
        featuresCallback = null;
        if (callback != null) {
            callback.onError(reason);
        }
    }

    @Override
    public void requestDeviceInfo(DeviceInfo info) {
        switch (info) {
            case APPLICATION_VERSION: {
                sendCommand(5);
                break;
            }
            case VARIANT_NAME: {
                sendCommand(4);
                break;
            }
            case GAIA_VERSION: {
                sendCommand(0);
                break;
            }
            case SERIAL_NUMBER: {
                sendCommand(3);
                break;
            }
            case USER_FEATURES: {
                // Only from status 3, and only when no user-features read is in progress;
                // otherwise the request is dropped without notice.
                if (3 <= getStatus() && userFeaturesBuilder == null) {
                    userFeaturesBuilder = new UserFeaturesBuilder();
                    sendCommand(14);
                }
                break;
            }
        }
    }

    public final void applyParameter(ProtocolParameter param) {
        switch (param.getParameter()) {
            case TX_FLOW_CONTROL:
            case RX_FLOW_CONTROL: {
                // Flow control counts as enabled only for the exact value 1.
                boolean enable = param.getValue() == 0x1L;
                protocolParams.dispatchFlowControl(FlowControlInfo.valueOf(param.getParameter()), enable);
                break;
            }
            case MAX_TX_PACKET_SIZE:
            case MAX_RX_PACKET_SIZE:
            case OPTIMUM_TX_PACKET_SIZE:
            case OPTIMUM_RX_PACKET_SIZE: {
                // The raw parameter is turned into a usable payload size before it is published.
                int size = convertToPacketSize(param.getValue());
                protocolParams.dispatchSize(SizeInfo.valueOf(param.getParameter()), size);
                break;
            }
            case PROTOCOL_VERSION: {
                protocolParams.dispatchValue(param.getValue());
                break;
            }
        }
    }

    public final boolean setProtocolParameter(ConfigParam info, long value) {
        if (getStatus() < 2) {
            return false;
        }
        // Only these four parameters can be set, and any other returns false without sending.
        if (info != ConfigParam.MAX_TX_PACKET_SIZE &&
                info != ConfigParam.OPTIMUM_TX_PACKET_SIZE &&
                info != ConfigParam.TX_FLOW_CONTROL &&
                info != ConfigParam.PROTOCOL_VERSION) {
            return false;
        }
        ProtocolParameter param = new ProtocolParameter(info, value);
        // A set goes out as command 13. Its acknowledgement comes back through onResponse case 13.
        sendBytes(13, param.getBytes());
        return true;
    }

    // Clamps the value to 0..65545 (263 when negative) and removes 8 bytes, or 9 above 264.
    public final int convertToPacketSize(long value) {
        int realSize = value > 65545 ? 65545 : (int) value;
        realSize = value < 0 ? 263 : realSize;
        // Examples: 1000 gives 991, 264 gives 256, 70000 clamps to 65545 and gives 65536, and -1
        // becomes 263 and gives 255. Any value below 8 goes negative and returns 8.
        int size = realSize - 8 - (realSize > 264 ? 1 : 0);
        return size < 0 ? 0x8 : size;
    }

}
