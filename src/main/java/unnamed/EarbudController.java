/*
 * Drives a byte-level command protocol with earbuds and their charging box. Send methods build a
 * small payload, pass it through encryptIfNeeded and send it under a numeric command code. Replies
 * from onResponse and onNotification reach dispatchMessage, which switches on the same codes; each
 * case decrypts, reads fixed offsets and calls whichever listener field is set at that moment.
 * When the shared bud generation is 2, codes 0x02, 0x03 and 0x05 go to handleStatusReport, which
 * publishes values through eventRelay. Frame replies on 0x70 are checksum-checked and routed by
 * key to one of three callbacks, and battery polling repeats until boxBattery turns nonzero.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.CipherReadResp;
import com.qualcomm.qti.gaiaclient.core.data.Earbud;
import com.qualcomm.qti.gaiaclient.core.data.EarbudBuilder;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.sd.quantum.ble.gaia.data.ZKBoxFirmware;
import com.sd.quantum.ble.gaia.data.ZkBattery;

import java.util.Arrays;
import com.sd.quantum.ble.sm2.ByteUtil;
import java.nio.ByteBuffer;

/**
 * Communicates with earbud devices.
 */
public class EarbudController extends NotificationRegistration {

    /**
     * The three publishers are registered with the EventBus publication manager in onStarted.
     * Dispatch cases push sync data, key values, battery values and failures into deviceInfo, and
     * box ids, data and indexes into boxStatus. Every handleStatusReport publication reaches
     * eventRelay through notifyValue.
     */
    public final EarbudPublisher deviceInfo = new EarbudPublisher();
    public final ListenerBroadcaster boxStatus = new ListenerBroadcaster();
    public final EventDispatcher eventRelay = new EventDispatcher();

    /** Listener for settings block results. */
    public DeviceListener deviceListener;
    /** Listener for data packets. */
    public DataListener dataListener;
    /** Listener for data packets. */
    public RawDataListener rawDataListener;
    /** Listener for synchronization results. */
    public SyncListener syncListener;
    /** Listener for cipher blocks. */
    public CipherListener cipherCallback;
    /**
     * Each readCipherBlock or readCipherBlockAlt call replaces this listener, so when two reads
     * overlap both 0x27 replies go to the listener of the later call. handleCipherRead does
     * nothing while it is null.
     */
    public CipherReadListener cipherReadListener;
    /** Listener for raw data. */
    public KeyCallback rawListener;
    /** Listener for operation results. */
    public ResultListener resultListener;
    /** Listener for notification readings. */
    public NotificationListener notificationListener;
    /** Listener for key-value write operations. */
    public KeyValueListener keyWriteListener;
    /** Listener for key information. */
    public KeyInfoListener keyInfoListener;
    /** Listener for pairing events. */
    public PairListener pairListener;
    /** Listener for codec information. */
    public CodecListener codecListener;
    /** Listener for incoming packets (voice). */
    public CommandPacketListener voiceTypeListener;
    /** Listener for operation callbacks. */
    public OperationListener operationListener;
    /** Listener for padded text results. */
    public ResultListener batteryListener;
    /** Listener for incoming packets (misc). */
    public RawResponseListener rawResponseListener;
    /** Listener for keys received. */
    public KeyResultCallback keyCallback;
    /** Listener for event results. */
    public EventListener eventListener;
    /** Listener for synchronized states. */
    public StateListener stateListener;
    /** Listener for lifecycle events. */
    public LifecycleListener lifecycleListener;
    /** Listener for command 0x56 results. */
    public SerialCallback textStatusListener;
    /** Listener for position info. */
    public PositionListener positionListener;
    /** Listener for language info. */
    public LanguageListener languageListener;
    /** Listener for voice status values. */
    public VoiceStatusListener voiceStatusListener;
    /** Listener for sink updates. */
    public SinkListener primarySink;
    /**
     * The 0x55 case passes the same id and state to all four sink fields in turn and skips any
     * that are null. Of the four sink setters, only setSecondarySink also hands its listener to
     * ListenerRegistry.
     */
    public SinkListener secondarySink;
    public SinkListener tertiarySink;
    public SinkListener quaternarySink;
    /** Listener for voice cipher info. */
    public VoiceCipherCallback voiceCipherCallback;
    /** Listener for volume updates. */
    public VolumeCallback volumeCallback;

    /** Default frame result callback. */
    public ResultCallback resultCallback;
    /** Response callback for key A. */
    public ResultCallback keyAResultCallback;
    /** Response callback for key B. */
    public ResultCallback keyBResultCallback;

    /** Whether encryption is enabled for payload data. */
    public boolean encryptionEnabled = true;
    /** Cached box battery level. */
    public int boxBattery = 0;

    /**
     * Creates an EarbudController with the provided transport.
     *
     * @param transport message transport
     */
    public EarbudController(Transport transport) {
        // The channel type and transport go to NotificationRegistration. The entry points
        // overridden below, and the inherited getVendorId and getFeatureId used by every send
        // method, come from that superclass.
        super(ChannelType.CIPHER_DISTRIBUTE, transport);
    }

    /**
     * Sends the settings block to the earbud.
     *
     * @param settings block configuration
     * @param listener call back device information
     */
    public void sendSettingsBlock(
            EarbudSettings settings, DeviceListener listener) {
        // The listener is replaced on every call. The reply arrives as command 0x21 or 0x29, and
        // dispatchMessage passes its first byte to whichever deviceListener is set when the reply
        // arrives.
        this.deviceListener = listener;

        // Fields are appended in this fixed order starting from an empty array, so reordering
        // these lines changes the wire layout. The whole block is encrypted once after assembly,
        // not field by field.
        byte[] payload = new byte[0];
        payload = ByteUtils.concat(payload, settings.header);
        payload = ByteUtils.concat(payload, settings.deviceId);
        payload = ByteUtils.concat(payload, settings.userId);
        payload = ByteUtils.concat(payload, settings.token);
        payload = ByteUtils.concat(payload, settings.serial);
        payload = ByteUtils.concat(payload, settings.key);
        payload = ByteUtils.concat(payload, settings.keyIndex);
        payload = ByteUtils.concat(payload, settings.timestamp);
        payload = ByteUtils.concat(payload, settings.reserved);
        payload = ByteUtils.concat(payload, settings.signature);

        payload = encryptIfNeeded(payload);

        // A key of exactly 16 bytes selects command 0x21; a null key or any other length, such as
        // 32 bytes, selects 0x29. Both replies are handled by one shared dispatch case.
        int commandType = settings.key != null && settings.key.length == 16 ?
                0x21 : 0x29;

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), commandType, payload));
    }

    /**
     * Sets the notification listener.
     *
     * @param listener notification listener
     */
    public void setNotificationListener(NotificationListener listener) {
        // The stored listener receives the readings built from 0x0A notifications in
        // onNotification.
        this.notificationListener = listener;
    }

    /**
     * Requests the codec type.
     *
     * @param listener codec listener
     */
    public void requestCodecType(CodecListener listener) {
        // Command 0x23 carries no payload, so nothing is encrypted. The codec value comes back as
        // the first byte of the 0x23 reply.
        this.codecListener = listener;
        send(CommandBuilder.build(
                getVendorId(), getFeatureId(), 0x23));
    }

    /**
     * Sets the result callback.
     *
     * @param callback result callback
     */
    public void setResultCallback(ResultCallback callback) {
        // The default receiver for frame results from handleFrameResponse; deliverResult uses it
        // whenever the key bytes match neither KEY_A nor KEY_B.
        this.resultCallback = callback;
    }

    /**
     * Writes the device name and password to the device.
     *
     * @param deviceName device name
     * @param password   password
     */
    public void setDeviceName(String deviceName, String password) {
        // The device name goes through hexString2Bytes while the password goes through
        // String2bytes, so the two string arguments are converted differently before being joined
        // and encrypted for command 0x40.
        byte[] payload = ByteUtils.concat(ByteUtil.hexString2Bytes(deviceName), ByteUtil.String2bytes(password));

        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x40, payload));
    }

    /**
     * Sets the result callback for key B.
     *
     * @param keyBResultCallback result callback
     */
    public void setKeyBResultCallback(ResultCallback keyBResultCallback) {
        this.keyBResultCallback = keyBResultCallback;
    }

    /**
     * Requests status type 3 from the earbud.
     */
    public void requestPowerState() {
        // Command 0x02 payloads are a single status-type byte. Replies are parsed by their first
        // byte, and each type sent by the request methods here (0x01, 0x02, 0x03, 0x04, 0x05,
        // 0x0C) has a branch in dispatchMessage or in handleStatusReport.
        byte[] payload = new byte[]{(byte) 0x03};

        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x02, payload));
    }

    /**
     * Sets the voice mode.
     *
     * @param mode mode value
     */
    public void setVoiceMode(int mode) {
        // Only the low 8 bits of mode are sent. A reply with code 0x1A is handled by its dispatch
        // case, which forwards the byte at index 1 to positionListener.
        byte[] payload = new byte[]{(byte) mode};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x1A, payload));
    }

    @Override
    public void onStarted() {
        // All three publishers are registered before deviceInfo is initialized and boxStatus sends
        // its start signal. Only after that are the two optional listeners told, in this order.
        EventBus.getPublicationManager().register(deviceInfo);
        EventBus.getPublicationManager().register(boxStatus);
        EventBus.getPublicationManager().register(eventRelay);
        deviceInfo.initialize();
        boxStatus.sendStart();
        if (stateListener != null) {
            stateListener.onStart();
        }
        if (lifecycleListener != null) {
            lifecycleListener.onStart();
        }
    }

    /**
     * Sends the pairing value to the ear bud for pairing.
     *
     * @param deviceName device name
     * @param userName   user name
     * @param password   password
     */
    public void sendPairingInfo(int type, String deviceName, String userName, String password) {
        // Payload layout before encryption: one type byte, the device name bytes, the first four
        // bytes of the hex-decoded password, then the hex-decoded user name. The 0x56 reply
        // reaches textStatusListener with a status text.
        byte[] payload = new byte[]{(byte) type};
        payload = ByteUtils.concat(payload, ByteUtil.String2bytes(deviceName));
        // copyRange keeps four bytes from index 0, so a password decoding to six bytes contributes
        // only its first four.
        payload = ByteUtils.concat(payload, ByteUtils.copyRange(ByteUtil.hexString2Bytes(password), 0, 4));
        payload = ByteUtils.concat(payload, ByteUtil.hexString2Bytes(userName));

        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x56, payload));
    }

    /**
     * Sets the listener to be invoked for the ear bud position.
     *
     * @param listener position listener
     */
    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
        // Besides storing the listener, it is handed to ListenerRegistry. Position values reach it
        // from dispatch case 0x02 status 0x0C, from dispatch case 0x1A and from handleStatusReport
        // status 0x0C.
        ListenerRegistry.handlePosition(listener);
    }

    @Override
    public void onStopped() {
        // deviceInfo is unregistered first. boxStatus stays registered until its stop signal and
        // both listener callbacks have run, so sendStop still goes out through a registered
        // publisher.
        EventBus.getPublicationManager().unregister(deviceInfo);

        boxStatus.sendStop();
        if (stateListener != null) {
            stateListener.onStop();
        }
        if (lifecycleListener != null) {
            lifecycleListener.onStop();
        }

        EventBus.getPublicationManager().unregister(boxStatus);
    }

    /**
     * Sends a raw command to the earbud.
     *
     * @param payload raw command payload
     */
    public void sendRawCommand(byte[] payload) {
        // The caller's bytes are sent as they are, apart from optional encryption, under command
        // 0x32. The first byte of the 0x32 reply reaches eventListener as event 50, which is 0x32
        // in decimal.
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x32, payload));
    }

    public void setPrimarySink(SinkListener listener) {
        this.primarySink = listener;
    }

    /**
     * Sends a mode value with command 0x18.
     *
     * @param mode mode value
     */
    public void setLedMode(int mode) {
        // Only the low byte of mode is used, so 256 goes out as 0x00.
        byte[] payload = new byte[]{(byte) mode};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x18, payload));
    }

    /**
     * Clears the key write listener.
     */
    public void clearKeyWriteListener() {
        this.keyWriteListener = null;
    }

    /**
     * Sends a pair of setting values.
     *
     * @param first  first setting
     * @param second second setting
     */
    public void setSettingPair(int first, int second) {
        // Command 0x03 carries a setting id and a value. sendSearchCommand, sendTextStatus,
        // sendVoiceValue and sendIntArray also use command 0x03, each with its own first byte.
        // Replies to 0x03 are parsed only when the bud generation is 2.
        byte[] payload = new byte[]{(byte) first,
                (byte) second};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x03, payload));
    }

    public void sendTextSetting(int type, String content) {
        byte[] data = new byte[]{(byte) type};

        // getBytes uses the platform default charset. The encoded content and its checksum are
        // both computed from these same bytes and follow the type byte. The 0x11 reply goes to
        // textStatusListener and then resultListener.
        byte[] contentBytes = content.getBytes();
        data = ByteUtils.concat(data, ChecksumUtils.encode(contentBytes));
        data = ByteUtils.concat(data, ChecksumUtils.checksum(contentBytes));

        data = encryptIfNeeded(data);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x11, data));
    }


    /**
     * Sends an earbud text status.
     */
    public void sendTextStatus(int statusTypeByte) {
        // Builds [0x21, statusTypeByte] for command 0x03, so a type of 5 becomes bytes 21 05
        // before encryption. A generation-2 status report of type 0x21 is published only when it
        // arrives as a notification.
        byte[] payload = ByteUtils.concat(new byte[]{(byte) 0x21},
                new byte[]{(byte) statusTypeByte});
        payload = encryptIfNeeded(payload);

        Packet packet = CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x03, payload);
        new StringBuilder().append("sendEarbudTextStatus\uff1a").append(ByteUtil.bytes2HexString(payload));
        send(packet);
    }


    /**
     * Sends a padded text command to the earbud.
     *
     * @param content text content
     */
    public void sendPaddedText(String content) {
        // Text shorter than 25 bytes is extended by whole copies of Constants.PADDING until it
        // reaches at least 25 bytes; longer text is sent without truncation. The 0x10 reply is
        // delivered to batteryListener.
        byte[] payload = content.getBytes();
        while (payload.length < 25) {
            payload = ByteUtils.concat(payload, Constants.PADDING);
        }
        payload = encryptIfNeeded(payload);
        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x10, payload));
    }

    @Override
    public void send(Packet operation) {
        // Every send method in this class funnels through this override to the superclass.
        super.send(operation);
    }

    /**
     * Sends a data packet with command 0x19.
     *
     * @param payload data payload
     */
    public void sendDataPacket(byte[] payload) {
        // Reply code 0x19 delivers its first byte and a success or error text to
        // operationListener.
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x19, payload));
    }

    /**
     * Requests status type 4 from the earbud.
     */
    public void requestLinkStatus() {
        byte[] payload = new byte[]{(byte) 0x04};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x02, payload));
    }

    /**
     * Sends the pairing value to the ear bud with command 0x30.
     *
     * @param deviceName device name
     * @param userName   user name
     * @param password   password
     */
    public void sendPairingCommand(int type, String deviceName, String userName, String password) {
        // Same layout as sendPairingInfo, with only the command code differing. The first byte of
        // the 0x30 reply reaches eventListener as event 48, which is 0x30 in decimal.
        byte[] payload = new byte[]{(byte) type};
        payload = ByteUtils.concat(payload, ByteUtil.String2bytes(deviceName));
        payload = ByteUtils.concat(payload, ByteUtils.copyRange(ByteUtil.hexString2Bytes(password), 0, 4));
        payload = ByteUtils.concat(payload, ByteUtil.hexString2Bytes(userName));
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x30, payload));
    }

    /**
     * Sets the raw response listener and requests the response.
     *
     * @param listener response listener
     */
    public void setRawResponseListener(RawResponseListener listener) {
        this.rawResponseListener = listener;
        // The listener is stored before command 0x20 is sent, so the reply handled by dispatch
        // case 0x20 finds it there. The whole decrypted reply is passed on unparsed.
        send(CommandBuilder.build(getVendorId(), getFeatureId(), 0x20));
    }

    /**
     * Sends a feature type and value.
     */
    public void setFeatureValues(int type, int value) {
        // Both bytes are truncated to their low 8 bits. A reply with code 0x12 falls into the
        // default branch of dispatchMessage and is ignored.
        byte[] payload = new byte[]{(byte) type,
                (byte) value};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x12, payload));
    }

    @Override
    public void onError(ErrorPacket command, CommandPacket packet) {
        switch (command.getStatus()) {
            case FEATURE_SPECIFIC:
                break;
        }
    }

    /**
     * Requests status type 1 from the earbud.
     */
    public void requestStatusOne() {
        byte[] payload = new byte[]{(byte) 0x01};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x02, payload));
    }

    @Override
    public void onNotification(BinaryMessage notification) {
        new StringBuilder().append("onNotification==").append(ByteUtil.bytes2HexString(notification.getData()));
        // Notifications with command 0x0A and 0x13 are handled here directly. Every other code
        // goes to dispatchMessage with channel 1, which marks the notification path.
        int type = notification.getCommand();
        if (
                type == 0x0A
        ) {
            byte[] data = notification.getPayload();
            data = decryptIfNeeded(data);

            // A reading needs six bytes: a two-byte index at offset 0 and a four-byte seconds
            // count at offset 2, shown with an "s" suffix, so a count of 90 becomes "90s". Shorter
            // payloads are dropped without notice.
            if (data.length >= 6) {
                String contourIndex = ByteUtils.readString(data, 0, 2);
                String time = (int) ByteUtils.readLong(data, 2, 4) + "s";

                Reading reading = new Reading(
                        contourIndex, time);

                NotificationListener listener = notificationListener;
                if (listener != null) {
                    listener.onReading(reading);
                }
            }
        } else if (
                type == 0x13
        ) {
            byte[] data = notification.getPayload();
            if (data != null && data.length > 0) {
                data = decryptIfNeeded(data);
                if (data != null && data.length > 0) {
                    // Volume is the first decrypted byte as a signed Java byte, so values above
                    // 127 arrive negative; for example, 0xFF gives -1.
                    int volume = data[0];
                    if (volumeCallback != null) {
                        volumeCallback.onIndexSelected(volume);
                    }
                }
            }
        } else {
            dispatchMessage(type, notification.getPayload(), 1);
        }
    }

    public void sendPayload22(byte[] payload) {
        // Sent under command 0x16. The 0x16 reply feeds cipherCallback and then, by falling
        // through, dataListener.
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x16, payload));
    }

    @Override
    public void onResponse(DataMessage msg, CommandPacket packet) {
        // Responses carry channel 2. handleStatusReport uses the channel to publish text status
        // 0x21 only for channel 1.
        dispatchMessage(
                msg.getCommand(), msg.getPayload(), 2);
    }

    /**
     * Sends command 0x14.
     */
    public void sendPayload20(byte[] payload) {
        // The 0x14 reply is parsed into a status and two bytes for voiceTypeListener.
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x14, payload));
    }

    /**
     * Sends command 0x15.
     */
    public void sendPayload21(byte[] payload) {
        // The whole decrypted 0x15 reply is handed to dataListener.
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x15, payload));
    }

    /**
     * Sends query command 0x17.
     */
    public void queryInfo() {
        // Command 0x17 has no payload. The whole decrypted 0x17 reply goes to rawListener.
        send(CommandBuilder.build(
                getVendorId(), getFeatureId(), 0x17));
    }

    /**
     * Sets the voice level.
     *
     * @param level voice level
     */
    public void setVoiceLevel(int level) {
        // The fixed first byte 0x01 precedes the level, so level 7 gives 01 07 before encryption.
        byte[] payload = new byte[]{(byte) 0x01,
                (byte) level};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x13, payload));
    }

    /**
     * Sets the equalizer type A.
     */
    public void setEqualizerA(int type, int value) {
        // Both equalizer setters share command 0x01 and differ only in the payload builder. A
        // reply with code 0x01 is handled by the sync-info case of dispatchMessage.
        byte[] payload = EqualizerPayloads.primaryPayload(type, value);

        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x01, payload));
    }

    /**
     * Sets the equalizer type B.
     */
    public void setEqualizerB(int type, int value) {
        byte[] payload = EqualizerPayloads.secondaryPayload(type, value);

        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x01, payload));
    }

    /**
     * Sends user added data.
     */
    public void sendFrame(byte[] payload, int x14, int x15, byte[] x16) {
        // Passes an empty array in the x16 position and this method's x16 argument as the hash, so
        // the frame carries no extra data bytes.
        sendFrameWithHash(payload, x14, x15, new byte[0], x16);
    }

    /**
     * Sends user added data.
     */
    public void sendFrameWithHash(byte[] payload, int x14, int x15, byte[] x16, byte[] hash) {
        // The hash always goes through CipherUtils.encrypt, whatever encryptionEnabled says. Its
        // encrypted length is written just before it.
        byte[] extraHash = CipherUtils.encrypt(hash);

        // The length byte counts the payload, the two single-byte parameters and x16, but not
        // itself, the hash or the checksum. A 4-byte payload with 2 bytes of x16 gives 1 + 1 + 4 +
        // 2 = 8; totals above 255 are truncated by the byte cast.
        byte[] length = new byte[]{(byte) (1 + 1 + payload.length + x16.length)};
        byte[] param14 = new byte[]{(byte) x14};
        byte[] param15 = new byte[]{(byte) x15};
        byte[] hashSize = new byte[]{(byte) extraHash.length};

        // Layout: length, payload, x14, x15, x16, hash size, encrypted hash, then a checksum over
        // all of those.
        byte[] payloadAll = new byte[0];
        payloadAll = ByteUtils.concat(payloadAll, length);
        payloadAll = ByteUtils.concat(payloadAll, payload);
        payloadAll = ByteUtils.concat(payloadAll, param14);
        payloadAll = ByteUtils.concat(payloadAll, param15);
        payloadAll = ByteUtils.concat(payloadAll, x16);
        payloadAll = ByteUtils.concat(payloadAll, hashSize);
        payloadAll = ByteUtils.concat(payloadAll, extraHash);

        // The checksum is taken over the unencrypted frame, before the optional whole-frame
        // encryption below. Replies to 0x70 are parsed by handleFrameResponse.
        byte[] checksum = ChecksumUtils.checksum(payloadAll);
        payloadAll = ByteUtils.concat(payloadAll, checksum);

        payloadAll = encryptIfNeeded(payloadAll);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x70, payloadAll));
    }

    /**
     * Requests status type 12 from the earbud.
     */
    public void requestStatusTwelve() {
        byte[] payload = new byte[]{(byte) 0x0C};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x02, payload));
    }

    /**
     * Sends user defined data.
     */
    public void sendDataBlock(int x52, byte[] x16) {
        // x52 is written as three big-endian bytes, dropping anything above 24 bits, so 0x010203
        // gives 01 02 03. A length byte follows, 0 for a null x16, then x16 itself. The 0x52 reply
        // is decoded with the same three-byte id layout.
        byte[] payload = new byte[]{(byte) ((x52 >> 16) & 0xFF),
                (byte) ((x52 >> 8) & 0xFF), (byte) (x52 & 0xFF)};
        payload = ByteUtils.concat(payload, new byte[]{(byte) (x16 == null ? 0 : x16.length)});
        payload = ByteUtils.concat(payload, x16);
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x52, payload));
    }

    /**
     * Sends read instruction setting for earbud status.
     */
    public void sendStatusQuery(int statusTypeByte) {
        byte[] payload = new byte[]{(byte) statusTypeByte};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x02, payload));
    }

    /**
     * Sends a mode setting for the earbud.
     */
    public void sendModeSetting(int mode) {
        // Status type 0x0D followed by a mode byte, sent as command 0x02.
        byte[] payload = new byte[]{(byte) 0x0D, (byte) mode};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x02, payload));
    }

    /**
     * Sends a voice value to the earbud.
     */
    public void sendVoiceValue(int value) {
        byte[] data = new byte[]{(byte) 0x07, (byte) value};
        new StringBuilder().append("ZKAAA\u53d1\u9001\uff1a").append(ByteUtil.bytes2HexString(data));

        data = encryptIfNeeded(data);
        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x03, data));
    }

    /**
     * Sends an int array to the earbud, each value offset by 10.
     */
    public void sendIntArray(int[] values) {
        // Header bytes 0B 0A 00 lead the list, then each value plus 10 follows as one byte. For
        // example, [0, 5, 250] gives 0A 0F 04, because 260 wraps to 4.
        byte[] data = new byte[]{0x0B, 0x0A, 0x00};
        for (int i = 0; i < values.length; i++) {
            data = ByteUtils.append(
                    data, (byte) (values[i] + 10));
        }
        data = encryptIfNeeded(data);
        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x03, data));
    }

    /**
     * Sends command 0x50 with the last value set to 0.
     */
    public void sendCommandPair(int leftOrRight, int flag) {
        sendCommand80(leftOrRight, flag, 0x00);
    }

    /**
     * Sets the operation listener.
     *
     * @param listener operation listener
     */
    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    /**
     * Sends command 0x50 with three values.
     */
    public void sendCommand80(int leftOrRight, int single_on, int leftOrRight2) {
        // Three bytes go out under command 0x50. The first byte of the 0x50 reply goes to
        // boxStatus.sendId and to stateListener.onError.
        byte[] payload = new byte[]{(byte) leftOrRight, (byte) single_on,
                (byte) leftOrRight2};

        payload = encryptIfNeeded(payload);
        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x50, payload));
    }

    public void setTextStatusListener(SerialCallback listener) {
        this.textStatusListener = listener;
    }

    /**
     * Decrypts data if encryption is enabled.
     *
     * @param data encrypted data
     * @return decrypted data
     */
    public final byte[] decryptIfNeeded(byte[] data) {
        // Reads the same flag as encryptIfNeeded, so both directions switch together.
        // handleStatusReport and the 0x05 dispatch case call CipherUtils.decrypt directly and
        // decrypt even when the flag is false.
        return encryptionEnabled ? CipherUtils.decrypt(data) : data;
    }

    public void setKeyCallback(KeyResultCallback callback2) {
        this.keyCallback = callback2;
        // Also handed to ListenerRegistry. Key results come from status 0x03 in dispatch case 0x02
        // and in handleStatusReport.
        ListenerRegistry.handleKey(callback2);
    }

    public final byte[] encryptIfNeeded(byte[] data) {
        return encryptionEnabled ? CipherUtils.encrypt(data) : data;
    }

    public void setRawDataListener(RawDataListener rawDataListener) {
        this.rawDataListener = rawDataListener;
    }

    /**
     * Schedules battery queries at multiple times.
     *
     * @see #queryBatteryAtFirst()
     * @see #queryBatteryAtSecond()
     */
    public final void scheduleBatteryQueries() {
        // Queries are scheduled only while no box level is known, at 1, 2 and 3 seconds after the
        // call. Each query re-checks boxBattery, so once a battery report sets a nonzero box level
        // the remaining queries are skipped. A report with box level 0 leaves all three to run.
        if (boxBattery == 0) {
            Scheduler.scheduleDelayed(1_000,
                    this::queryBatteryAtFirst);
            Scheduler.scheduleDelayed(2_000,
                    this::queryBatteryAtSecond);
            Scheduler.scheduleDelayed(3_000,
                    this::queryBatteryAtThird);
        }

    }

    public void setSyncListener(SyncListener listener) {
        this.syncListener = listener;
    }

    /**
     * Dispatches payload to listeners based on type.
     *
     * @param type    message type
     * @param data    payload bytes
     * @param channel channel
     */
    public final void dispatchMessage(int type, byte[] data, int channel) {
        // The channel argument is only forwarded to handleStatusReport; onNotification passes 1
        // and onResponse passes 2.
        byte[] payload;
        switch (type) {
            case 0x01: {
                payload = decryptIfNeeded(data);

                new StringBuilder().append("SYNC_INFO_WITH_EARBUD\uff1a").append(ByteUtil.bytes2HexString(payload));
                // The decrypted sync info is built into an Earbud and stored in deviceInfo. Its
                // voice cipher source and the Earbud itself then go to the two optional listeners.
                Earbud earbud = EarbudBuilder.build(payload);
                this.deviceInfo.updateEarbud(
                        earbud);

                if (voiceCipherCallback != null) {
                    voiceCipherCallback.onVoiceCipher(earbud.getVoice_cipher_src());
                }

                SyncListener syncListener = this.syncListener;
                if (syncListener != null) {
                    syncListener.onSync(earbud);
                }
                break;
            }
            case 0x02: {
                // For generation-2 buds the raw bytes go to handleStatusReport, which decrypts
                // them itself. The return skips the older parsing below.
                if (ConnectionStatus.budGeneration.get() == 2) {
                    handleStatusReport(data,
                            channel);
                    return;
                }
                payload = decryptIfNeeded(data);
                new StringBuilder().append("ZKAAA\u54cd\u5e94\uff1a").append(ByteUtil.bytes2HexString(payload));
                // For other generations at least three bytes are required. The first byte selects
                // the status type, and index 1 carries the value.
                if (payload != null && payload.length > 2) {
                    int status = ByteUtils.readInt(payload, 0);
                    if (status == 0x01 || status == 0x02) {
                        int receivedValue = ByteUtils.readInt(payload, 1);
                        VoiceStatusListener statusListener = voiceStatusListener;
                        if (statusListener != null) {
                            statusListener.onVoiceStatus(status, receivedValue);
                        }

                    } else if (status == 0x03) {
                        int subStatus = ByteUtils.readInt(payload, 1);
                        if (subStatus == 0x03) {
                            // Key status 3 needs 18 bytes: status, sub-status and a 16-byte result
                            // from index 2. A sub-status 3 reply shorter than that is dropped,
                            // while every other sub-status reports an empty array.
                            if (payload.length >= 18) {
                                byte[] resultBytes = ByteUtils.copyRange(payload, 2, 16);
                                KeyResultCallback callback2 = keyCallback;
                                if (callback2 != null) {
                                    callback2.onKeyResult(subStatus, resultBytes);
                                }
                            }
                        } else if (keyCallback != null) {
                            keyCallback.onKeyResult(subStatus, new byte[0]);
                        }
                    } else if (status == 0x04) {
                        // Two language bytes are copied from index 1.
                        byte[] languageBytes = ByteUtils.copyRange(payload, 1, 2);
                        LanguageListener listener = languageListener;
                        if (listener != null) {
                            listener.onLanguage(languageBytes);
                        }
                    } else if (status == 0x0C) {
                        int positionValue = ByteUtils.readInt(payload, 1);
                        PositionListener statusListener = positionListener;
                        if (statusListener != null) {
                            statusListener.onPosition(positionValue);
                        }
                    }
                }
                break;
            }
            case 0x03:
                // Outside generation 2, a 0x03 reply is ignored.
                if (ConnectionStatus.budGeneration.get() == 2) {
                    handleStatusReport(data,
                            channel);
                }
                break;
            case 0x05:
                new StringBuilder().append("ZKAAAZK_SET_VOICE_TYPE").append(ByteUtil.bytes2HexString(decryptIfNeeded(data)));
                if (ConnectionStatus.budGeneration.get() == 2) {
                    handleStatusReport(data,
                            channel);
                    return;
                }
                try {
                    // Uses CipherUtils.decrypt regardless of encryptionEnabled. Byte 0 becomes the
                    // notifyValue type and byte 1 the value. Any exception while decrypting or
                    // reading is logged and the message is dropped.
                    byte[] decrypted = CipherUtils.decrypt(data);
                    int status = ByteUtils.readInt(decrypted, 0);
                    if (decrypted.length >= 2) {
                        notifyValue(status, decrypted[1]);
                    }
                } catch (Exception e) {
                    LogHelper.logError(e);
                }
                break;
            case 0x27:
                // handleCipherRead receives already decrypted bytes, unlike handleFrameResponse,
                // which decrypts on its own.
                handleCipherRead(decryptIfNeeded(data));
                break;
            case 0x21:
            case 0x29: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length >= 1) {
                    int result = ByteUtils.readInt(payload, 0);
                    DeviceListener listener = deviceListener;
                    if (listener != null) {
                        listener.onDeviceResult(result);
                    }
                }
                break;
            }
            case 0x40: {
                payload = decryptIfNeeded(data);
                try {
                    // Two 16-byte strings are read at offsets 0 and 16. The write listener is
                    // cleared after its first delivery, so it fires once per setKeyWriteListener,
                    // while deviceInfo is updated on every reply. Any exception ends the case
                    // silently.
                    String deviceName = ByteUtils.readString(payload, 0, 16);
                    String filter = ByteUtils.readString(payload, 16, 16);

                    KeyValueListener writeListener = this.keyWriteListener;
                    if (writeListener != null) {
                        writeListener.onKeyValue(
                                deviceName,
                                filter);
                        clearKeyWriteListener();
                    }

                    this.deviceInfo.updateKeyValue(
                            deviceName,
                            filter);
                } catch (Exception ignored) {
                }
                break;
            }
            case 0x45: {
                payload = decryptIfNeeded(data);
                // Exactly two bytes are expected, battery then charging, taken as signed bytes;
                // any other length is ignored.
                if (payload != null && payload.length == 2) {
                    int battery = payload[0];
                    int charging = payload[1];

                    this.deviceInfo.updateValues(battery,
                            charging);
                }
                break;
            }
            case 0x50: {
                payload = decryptIfNeeded(data);
                if (payload.length > 0) {
                    // The first byte is passed both to boxStatus and to the state listener.
                    int result = ByteUtils.readInt(payload, 0);
                    this.boxStatus.sendId(
                            result);

                    StateListener listener = this.stateListener;
                    if (listener != null) {
                        listener.onError(
                                result);
                    }
                }
                break;
            }
            case 0x52: {
                payload = decryptIfNeeded(data);
                // Checks that the reply holds the 4-byte header plus the number of data bytes
                // given at index 3. Bytes 0 to 2 form a big-endian 24-bit id, so 00 01 2C gives
                // 300.
                if (payload != null && payload.length >= 4
                        && payload.length >= 4 + ByteUtils.readInt(payload, 3)) {
                    int status4;
                    status4 = (payload[2] & 0xFF);

                    status4 += ((payload[1] & 0xFF) << 8);
                    status4 += ((payload[0] & 0xFF) << 16);

                    byte[] deviceData = ByteUtils.copyRange(payload, 4, ByteUtils.readInt(payload, 3));
                    this.boxStatus.sendData(
                            status4, deviceData);

                    StateListener listener = this.stateListener;
                    if (listener != null) {
                        listener.onData(
                                status4, deviceData);
                    }
                }
                break;
            }
            case 0x70:
                // The raw bytes are passed on; handleFrameResponse decrypts them itself.
                handleFrameResponse(data);
                break;
            case 0x10: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length >= 0) {
                    // A status of 0x01 keeps the fixed success text; any other code takes its text
                    // from ErrorCodes. The pair goes to batteryListener.
                    int status1 = ByteUtils.readInt(payload, 0);
                    String message = "\u4fee\u6539\u6210\u529f,\u6b63\u5728\u91cd\u542f\u8033\u673a";
                    if (status1 != 0x01) {
                        message = ErrorCodes.getMessageForCode(status1);
                    }
                    ResultListener battery1 = batteryListener;
                    if (battery1 != null) {
                        battery1.onResult(status1, message);
                    }
                }
                break;
            }
            case 0x11: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length >= 0) {
                    // Same status and text handling as 0x10, but the result goes to two listeners
                    // in turn.
                    int status2 = ByteUtils.readInt(payload, 0);
                    String message = "\u4fee\u6539\u6210\u529f,\u6b63\u5728\u91cd\u542f\u8033\u673a";
                    if (status2 != 0x01) {
                        message = ErrorCodes.getMessageForCode(status2);
                    }
                    // The scramble-code setting (sendTextSetting, SeedScrambler.applySeed) waits on
                    // the text status listener.
                    SerialCallback textCallback = textStatusListener;
                    if (textCallback != null) {
                        textCallback.onSerialResult(status2, message);
                    }
                    ResultListener resultListener1 = resultListener;
                    if (resultListener1 != null) {
                        resultListener1.onResult(status2, message);
                    }
                }
                break;
            }
            case 0x19: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length > 0) {
                    int receivedStatus = ByteUtils.readInt(payload, 0);
                    // Success uses AppConstants.SUCCESS_TEXT; any other code takes its text from
                    // ErrorCodes.
                    String resultMsg = receivedStatus == 0x01 ? AppConstants.SUCCESS_TEXT
                            : ErrorCodes.getMessageForCode(receivedStatus);

                    OperationListener handler1 = operationListener;
                    if (handler1 != null) {
                        handler1.onOperation(receivedStatus, resultMsg);
                    }
                }
                break;
            }
            case 0x1A: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length >= 2) {
                    // Only the second byte is used. The first byte is skipped, and the value goes
                    // to positionListener.
                    int value = ByteUtils.readInt(payload, 1);
                    PositionListener positionListener1 = positionListener;
                    if (positionListener1 != null) {
                        positionListener1.onPosition(value);
                    }
                }
                break;
            }
            case 0x13: {
                // Reached from onResponse, since onNotification handles 0x13 itself. The first
                // byte is taken as a signed volume, the same way onNotification does.
                if (data != null && data.length > 0) {
                    payload = decryptIfNeeded(data);
                    if (payload != null && payload.length > 0) {
                        int volume = payload[0];
                        VolumeCallback callback = volumeCallback;
                        if (callback != null) {
                            callback.onIndexSelected(volume);
                        }
                    }
                }
                break;
            }
            case 0x14: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length >= 0) {
                    int status3 = ByteUtils.readInt(payload, 0);
                    // A status byte followed by two bytes from index 1. The message stays empty on
                    // success.
                    byte[] packetData = ByteUtils.copyRange(payload, 1, 2);
                    String message = "";
                    if (status3 != 0x01) {
                        message = ErrorCodes.getMessageForCode(status3);
                    }
                    CommandPacketListener listener = voiceTypeListener;
                    if (listener != null) {
                        listener.onPacketReceived(status3, packetData, message);
                    }
                }
                break;
            }
            case 0x16: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length >= 0) {
                    int status3 = ByteUtils.readInt(payload, 0);
                    // A status byte followed by 12 bytes from index 1 go to cipherCallback.
                    byte[] cipherData = ByteUtils.copyRange(payload, 1, 12);
                    String message = "";
                    if (status3 != 0x01) {
                        message = ErrorCodes.getMessageForCode(status3);
                    }
                    CipherListener listener = cipherCallback;
                    if (listener != null) {
                        listener.onCipher(status3, cipherData, message);
                    }
                }
            }
            // falls through: the payload is also passed to the data listener
            case 0x15: {
                // Decrypts again from the original data rather than reusing an earlier result, so
                // a fall-through from 0x16 gives dataListener the whole decrypted payload.
                payload = decryptIfNeeded(data);
                DataListener listener = dataListener;
                if (listener != null) {
                    listener.onBytes(payload);
                }
                break;
            }
            case 0x17: {
                payload = decryptIfNeeded(data);
                KeyCallback callback = rawListener;
                if (callback != null) {
                    callback.onBytesReceived(payload);
                }
                break;
            }
            case 0x20: {
                payload = decryptIfNeeded(data);
                RawResponseListener handler = rawResponseListener;
                if (handler != null) {
                    handler.onRawResponse(payload);
                }
                break;
            }
            case 0x22: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length >= 3) {
                    // A two-byte big-endian id from bytes 0 and 1, so 01 02 gives 258, with the
                    // state at index 2.
                    int deviceId = ((payload[0] & 0xFF) << 8) + (payload[1] & 0xFF);
                    int deviceState = ByteUtils.readInt(payload, 2);
                    PairListener pairListener1 = pairListener;
                    if (pairListener1 != null) {
                        pairListener1.onPair(deviceId, deviceState);
                    }
                }
                break;
            }
            case 0x23: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length >= 1) {
                    int result = ByteUtils.readInt(payload, 0);
                    CodecListener listener = codecListener;
                    if (listener != null) {
                        listener.onCodec(result);
                    }
                }
                break;
            }
            case 0x30: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length >= 1) {
                    int value = ByteUtils.readInt(payload, 0);
                    EventListener eventListener1 = eventListener;
                    if (eventListener1 != null) {
                        // Event code 48 equals the command code 0x30.
                        eventListener1.onEvent(48, value);
                    }
                }
                break;
            }
            case 0x31: {
                payload = decryptIfNeeded(data);
                // Needs 21 bytes: a status, 4 key bytes at index 1 and 16 cipher bytes at index 5.
                // This is the same layout handleCipherRead uses for 0x27.
                if (payload != null && payload.length >= 21) {
                    int status3 = ByteUtils.readInt(payload, 0);
                    byte[] keyData = ByteUtils.copyRange(payload, 1, 4);
                    byte[] cipherData = ByteUtils.copyRange(payload, 5, 16);
                    KeyInfoListener infoListener = keyInfoListener;
                    if (infoListener != null) {
                        infoListener.onKeyInfo(status3, keyData, cipherData);
                    }
                }
                break;
            }
            case 0x32: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length >= 1) {
                    int value = ByteUtils.readInt(payload, 0);
                    EventListener eventListener1 = eventListener;
                    if (eventListener1 != null) {
                        eventListener1.onEvent(50, value);
                    }
                }
                break;
            }
            case 0x33: {
                payload = decryptIfNeeded(data);
                RawDataListener listener = rawDataListener;
                if (listener != null) {
                    listener.onRawData(payload);
                }
                break;
            }
            case 0x54: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length > 0) {
                    // The first byte goes to boxStatus.sendIndex and to stateListener.onState.
                    int receivedStatus = ByteUtils.readInt(payload, 0);
                    this.boxStatus.sendIndex(
                            receivedStatus);

                    StateListener stateListener2 = this.stateListener;
                    if (stateListener2 != null) {
                        stateListener2.onState(
                                receivedStatus);
                    }
                }
                break;
            }
            case 0x55: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length > 1) {
                    // Byte 0 is the id and byte 1 the state, with at least two bytes required.
                    int primaryId = ByteUtils.readInt(payload, 0);
                    int primaryState = ByteUtils.readInt(payload, 1);
                    if (primarySink != null) {
                        primarySink.onSinkValues(primaryId, primaryState);
                    }
                    if (secondarySink != null) {
                        secondarySink.onSinkValues(primaryId, primaryState);
                    }
                    if (tertiarySink != null) {
                        tertiarySink.onSinkValues(primaryId, primaryState);
                    }
                    if (quaternarySink != null) {
                        quaternarySink.onSinkValues(primaryId, primaryState);
                    }
                }
                break;
            }
            case 0x56: {
                payload = decryptIfNeeded(data);
                if (payload != null && payload.length > 0) {
                    int receivedStatus = ByteUtils.readInt(payload, 0);
                    // Status 0x01 uses a fixed success text; any other code takes its text from
                    // ErrorCodes.
                    String msg = receivedStatus == 0x01 ? "\u64cd\u4f5c\u6210\u529f"
                            : ErrorCodes.getMessageForCode(receivedStatus);

                    SerialCallback callback = textStatusListener;
                    if (callback != null) {
                        callback.onSerialResult(receivedStatus, msg);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public void setSecondarySink(SinkListener listener) {
        this.secondarySink = listener;
        // Also handed to ListenerRegistry, unlike the other three sink setters.
        ListenerRegistry.handleSink(listener);
    }

    /**
     * Handles connection status report.
     */
    public void handleStatusReport(byte[] data, int channel) {
        if (data != null && data.length >= 1) {
            // Decrypts with CipherUtils.decrypt directly, regardless of encryptionEnabled, and
            // reads the type from byte 0. Each branch then checks its own minimum length.
            byte[] payload = CipherUtils.decrypt(data);
            int status = ByteUtils.readInt(payload, 0);
            if (status == 0x05) {
                LogHelper.logInfo("电量信息ZK_BATTERY_INFO报文:" + "电量报文：" + ByteUtil.bytes2HexString(payload));
                if (payload.length >= 4) {
                    // Each level is masked to its low 7 bits, so a byte 0xE4 reads as 100. Storing
                    // the box level in boxBattery makes any pending scheduled battery queries skip
                    // their send.
                    int left = payload[1] & 0x7f;
                    int right = payload[2] & 0x7f;
                    int box = payload[3] & 0x7f;
                    boxBattery = box;
                    ZkBattery zkBattery = new ZkBattery(left, right, box);
                    notifyValue(status, zkBattery);
                    LogHelper.logInfo("电量信息ZK_BATTERY_INFO:" + zkBattery);
                    // The log text marks the main bud according to AppConfig.mainBudSide being
                    // "L", "R" or neither.
                    LogHelper.logInfo("电量信息及主耳位置:" + ("L".equals(AppConfig.mainBudSide)
                            ? "(\u4e3b)Left:" + left + "   BOX:" + box + "  Right:" + right + "  \u5de6\u8033\u4e3b\u8033"
                            : "R".equals(AppConfig.mainBudSide)
                            ? "Left:" + left + "   BOX:" + box + "  (\u4e3b)Right:" + right + "  \u53f3\u8033\u4e3b\u8033"
                            : "Left:" + left + "   BOX:" + box + "  Right:" + right + "  \u4e3b\u8033\u4e0d\u786e\u5b9a"));
                }
            } else if (status == 0x08) {
                if (payload.length >= 2) {
                    // Padding is stripped before the text after the type byte is read. The version
                    // is also stored in AppConfig.firmwareVersion.
                    byte[] deviceData = ByteUtils.stripPadding(payload);
                    String deviceVersion = ByteUtils.bytesToString(ByteUtils.copyFrom(deviceData, 1));
                    AppConfig.firmwareVersion = deviceVersion;
                    notifyValue(status, deviceVersion);
                }
            } else if (status == 0x09) {
                if (payload.length >= 2) {
                    byte[] deviceData = ByteUtils.stripPadding(payload);
                    // Parsed like the firmware version, but published only, not stored.
                    String deviceName = ByteUtils.bytesToString(ByteUtils.copyFrom(deviceData, 1));
                    notifyValue(status, deviceName);
                }
            } else if (status == 0x06) {
                new StringBuilder().append("ZK_MAIN_BUD_POSITION:data:").append(ByteUtil.bytes2HexString(payload));
                if (payload.length >= 2) {
                    int positionValue = ByteUtils.readInt(payload, 1);
                    notifyValue(status, positionValue);
                }
            } else if (status == 0x07) {
                new StringBuilder().append("ZK_SOUND_EFFECT:data:").append(ByteUtil.bytes2HexString(payload));
                if (payload.length >= 2) {
                    // A signed byte, so values above 127 arrive negative.
                    int volume = payload[1];
                    notifyValue(status, volume);
                }
            } else if (status == 0x0A) {
                if (payload.length >= 6) {
                    // Bytes 1 to 4 are read as a long and cast to int, though six bytes are
                    // required.
                    notifyValue(status, (int) ByteUtils.readLong(payload, 1, 4));
                }
            } else if (status == 0x0B) {
                if (payload.length >= 13) {
                    byte[] cipherInfo = ByteUtils.copyRange(payload, 1, 12);
                    new StringBuilder().append("ZK_EQUALIZER_INFO:data:").append(ByteUtil.bytes2HexString(cipherInfo));
                }
            } else if (status == 0x03) {
                int subStatus = ByteUtils.readInt(payload, 1);
                if (subStatus == 0x03) {
                    if (payload.length >= 18) {
                        byte[] resultBytes = ByteUtils.copyRange(payload, 2, 16);
                        KeyResultCallback callback2 = keyCallback;
                        if (callback2 != null) {
                            callback2.onKeyResult(subStatus, resultBytes);
                        }
                    }
                } else if (keyCallback != null) {
                    keyCallback.onKeyResult(subStatus, new byte[0]);
                }
            } else if (status == 0x01 || status == 0x02) {
                int receivedValue = ByteUtils.readInt(payload, 1);
                VoiceStatusListener statusListener = voiceStatusListener;
                if (statusListener != null) {
                    statusListener.onVoiceStatus(status, receivedValue);
                }
            } else if (status == 0x04) {
                byte[] languageBytes = ByteUtils.copyRange(payload, 1, 2);
                new StringBuilder().append("STATUS_TYPE_LANGUAGE:data:").append(ByteUtil.bytes2HexString(languageBytes));
                LanguageListener listener = languageListener;
                if (listener != null) {
                    listener.onLanguage(languageBytes);
                }
            } else if (status == 0x0C) {
                if (payload.length >= 2) {
                    PositionListener statusListener = positionListener;
                    if (statusListener != null) {
                        // Masked to an unsigned 0 to 255, while the older parser in
                        // dispatchMessage uses readInt for the same status type.
                        statusListener.onPosition((int) payload[1] & 0xFF);
                    }
                }
            } else if (status == 0x14) {
                LogHelper.logInfo("ZK_BOX_INFO_DATA:" + ByteUtil.bytes2HexString(payload));
                // Box info needs at least 71 bytes. After it is published, a battery round starts
                // one second later, so box info at time 0 can send status 0x05 queries at 2, 3 and
                // 4 seconds while boxBattery stays 0.
                if (payload.length >= 71) {
                    ZKBoxFirmware handleBoxInfo = ListenerRegistry.parseFirmware(payload);
                    AppConfig.boxFirmware = handleBoxInfo;
                    LogHelper.logInfo("ZKBoxFirmware:" + handleBoxInfo);
                    notifyValue(status, handleBoxInfo);

                    Scheduler.scheduleDelayed(1000,
                            this::queryBatteryAfterDelay);
                }

            } else if (status == 0x21) {
                if (payload.length >= 2) {
                    int textStatus = ByteUtils.readInt(payload, 1);
                    LogHelper.logInfo("ZKTextStatus:" + textStatus);
                    // Text status is published only for channel 1, meaning notifications.
                    // Responses of the same type are logged and dropped.
                    if (channel == 1) {
                        notifyValue(status, textStatus);
                    }
                }
            } else if (status == 0x1C) {
                if (payload.length >= 9) {
                    // Eight bytes of ANC data from index 1; shorter payloads only log their
                    // length.
                    byte[] ANCData = ByteUtils.copyRange(payload, 1, 8);
                    notifyValue(status, ANCData);
                } else {
                    LogHelper.logInfo("ANC数据0x1C：数据长度不够" + payload.length);
                }
            } else {
                // Other status types are only logged.
                LogHelper.logInfo("其他信息：status_type:" + status + "data:" + ByteUtil.bytes2HexString(payload));
            }
        }
    }

    public void setVoiceStatusListener(VoiceStatusListener listener) {
        this.voiceStatusListener = listener;
        ListenerRegistry.handleVoiceStatus(listener);
    }

    public void setTertiarySink(SinkListener listener) {
        this.tertiarySink = listener;
    }

    /**
     * Sends a packet with a specific type code.
     */
    public void sendTypedPacket(int status, byte[] payload) {
        this.sendCommand(status, 1, payload);
    }

    public void setQuaternarySink(SinkListener listener) {
        this.quaternarySink = listener;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }


    /**
     * Handles cipher read responses.
     */
    public void handleCipherRead(byte[] data) {
        if (data != null && data.length > 0) {
            if (cipherReadListener != null) {
                // Status 1 with at least 21 bytes fills a 4-byte serial from index 1, also
                // rendered as a decimal string through readLong, and 16 key bytes from index 5.
                // Otherwise only result is set, so status 1 with short data still reports result 1
                // with empty fields.
                int status = ByteUtils.readInt(data, 0);
                CipherReadResp cipherReadResp = new CipherReadResp();
                if (status == 0x01 && data.length >= 21) {
                    cipherReadResp.result = 1;
                    cipherReadResp.key_sn_data = ByteUtils.copyRange(data, 1, 4);
                    cipherReadResp.key_sn = String.valueOf(ByteUtils.readLong(cipherReadResp.key_sn_data, 0, 4));
                    cipherReadResp.key_data = ByteUtils.copyRange(data, 5, 16);
                    cipherReadListener.onCipherRead(cipherReadResp);
                } else {
                    cipherReadResp.result = status;
                    cipherReadListener.onCipherRead(cipherReadResp);
                }
            }
        }
    }

    public void setKeyAResultCallback(ResultCallback keyAResultCallback) {
        this.keyAResultCallback = keyAResultCallback;
    }

    public final void notifyValue(int type, Object value) {
        // Every handleStatusReport publication and the older 0x05 case go through here to
        // eventRelay.
        this.eventRelay.notify(type, value);
    }


    /**
     * Sets the language listener.
     */
    public void setLanguageListener(LanguageListener listener) {
        this.languageListener = listener;
        // Also handed to ListenerRegistry. Language bytes arrive from status 0x04 in both parsers.
        ListenerRegistry.handleLanguage(listener);
    }

    /**
     * Handles frame response content.
     *
     * @param received response bytes
     */
    public final void handleFrameResponse(byte[] received) {
        byte[] empty = new byte[0];
        // Null or empty input reports status -1 with null arrays, which deliverResult then
        // compares against the key constants.
        if (received == null || received.length == 0) {
            deliverResult(-1, 0, "响应内容为空", null, null, null);
            return;
        }

        byte[] data = decryptIfNeeded(received);
        // Decrypted frames of 10 bytes or fewer are rejected before any offset is read.
        if (data == null || data.length <= 10) {
            deliverResult(-1, 0, "响应内容解密后长度不够", null, null, null);
            return;
        }

        // Byte 0 is the status and byte 1 the header length. The flag is the last header byte, at
        // headerLength + 1 (byte 7 when the length is 6), or 0 when that index is past the end.
        int headerLength = ByteUtils.readInt(data, 1);
        int status = ByteUtils.readInt(data, 0);
        int flag = headerLength + 1 < data.length ? ByteUtils.readInt(data, headerLength + 1) : 0;

        if (status != 0x01) {
            String statusMessage = ErrorText.messageFor(status);
            deliverResult(status, flag, statusMessage, null, null, null);
            return;
        }

        // The header must hold at least the 4-byte key at index 2 plus two more bytes.
        if (headerLength < 6) {
            deliverResult(status, flag, "头部数据长度小于6", null, null, null);
            return;
        }

        if (data.length < headerLength + 3) {
            deliverResult(status, flag, "数据长度不够，内容为空", null, null, null);
            return;
        }

        // keyValue is bytes 2 to 5. Credentials start at index 8 with headerLength - 6 bytes and
        // are empty when the header is exactly 6.
        byte[] keyValue = ByteUtils.copyRange(data, 2, 4);
        byte[] credentials = headerLength > 6 ? ByteUtils.copyRange(data, 8, headerLength - 6) : empty;

        // Example: headerLength 6 and payloadLength 3 put the length byte at 8, the payload at 9
        // to 11 and the checksum at 12 to 15. At least 16 = 3 + 6 + 7 bytes are therefore needed.
        int payloadLength = ByteUtils.readInt(data, 2 + headerLength);
        if (data.length < payloadLength + headerLength + 7) {
            deliverResult(status, flag, "数据长度不够，内容为空", null, null, null);
            return;
        }
        byte[] payloadData = ByteUtils.copyRange(data, headerLength + 3, payloadLength);

        // The checksum covers everything from the header-length byte at index 1 through the end of
        // the payload, payloadLength + headerLength + 2 bytes. In the example that is bytes 1 to
        // 11, leaving the status byte out.
        byte[] hashedContent = ByteUtils.copyRange(data, 1, payloadLength + headerLength + 2);
        byte[] checksum = ByteUtils.copyRange(data, payloadLength + headerLength + 3, 4);
        byte[] sum = ChecksumUtils.checksum(hashedContent);
        if (!Arrays.equals(checksum, sum)) {
            new StringBuilder()
                    .append("哈希值不对:").append("计算哈希内容：")
                    .append(ByteUtil.bytes2HexString(hashedContent))
                    .append("\n哈希值：").append(ByteUtil.bytes2HexString(checksum))
                    .append("\n计算哈希：").append(ByteUtil.bytes2HexString(sum));
            // A mismatch reports status 0 but still passes on the parsed key, credentials and
            // payload.
            deliverResult(0, flag, "哈希值不对",
                    keyValue, credentials, payloadData);
            return;
        }
        deliverResult(status, flag, "操作成功",
                keyValue, credentials, payloadData);
    }


    /**
     * Delivers operation result to the appropriate callback.
     */
    public void deliverResult(
            int status,
            int flag,
            String message,
            byte[] keyB,
            byte[] creditGrant,
            byte[] creditAuthentication
    ) {
        // Routing compares the contents of the key bytes: KEY_A goes to the key A callback, KEY_B
        // to the key B callback, and anything else to resultCallback. Arrays.equals matches a null
        // keyB only against a null constant. OperationResult takes flag before status.
        if (Arrays.equals(keyB, KeyConstants.KEY_A)) {
            ResultCallback callback = keyAResultCallback;
            if (callback != null) {
                callback.onOperationResult(
                        new OperationResult(
                                flag,
                                status,
                                message,
                                keyB,
                                creditGrant,
                                creditAuthentication));
            }
        } else if (Arrays.equals(keyB, KeyConstants.KEY_B)) {
            ResultCallback callback = keyBResultCallback;
            if (callback != null) {
                callback.onOperationResult(
                        new OperationResult(
                                flag,
                                status,
                                message,
                                keyB,
                                creditGrant,
                                creditAuthentication));
            }
        } else {
            ResultCallback callback = resultCallback;
            if (callback != null) {
                callback.onOperationResult(
                        new OperationResult(
                                flag,
                                status,
                                message,
                                keyB,
                                creditGrant,
                                creditAuthentication));
            }
        }
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Sends request command 0x31.
     */
    public void requestLinkState() {
        // No payload. The 0x31 reply is parsed as 21-byte key info for keyInfoListener.
        send(CommandBuilder.build(
                getVendorId(), getFeatureId(), 0x31));
    }

    public void setKeyInfoListener(KeyInfoListener listener) {
        this.keyInfoListener = listener;
    }

    /**
     * Reads a cipher block.
     */
    public void readCipherBlock(int keyIndex, CipherReadListener listener) {
        this.cipherReadListener = listener;
        // keyIndex is written as four big-endian bytes, ByteBuffer's default order, followed by
        // 0x00, so 258 gives 00 00 01 02 00. The 0x27 reply goes to the listener stored just
        // above.
        byte[] payload = ByteUtils.concat(new byte[0], ByteBuffer.allocate(4).putInt(keyIndex).array());
        payload = ByteUtils.append(payload, (byte) 0x00);

        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x27, payload));
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public long getTimeout() {
        return super.getTimeout();
    }

    /**
     * Reads a cipher block (alternative channel).
     */
    public void readCipherBlockAlt(int keyIndex, CipherReadListener listener) {
        this.cipherReadListener = listener;
        byte[] payload = ByteUtils.concat(new byte[0], ByteBuffer.allocate(4).putInt(keyIndex).array());
        // Differs from readCipherBlock only in the trailing byte 0x01.
        payload = ByteUtils.append(payload, (byte) 0x01);

        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x27, payload));
    }

    public void setBatteryListener(ResultListener listener) {
        this.batteryListener = listener;
    }

    public void requestInfoFiftyOne() {
        // No payload. The whole decrypted 0x33 reply is handed to rawDataListener.
        send(CommandBuilder.build(
                getVendorId(), getFeatureId(), 0x33));
    }

    /**
     * Sets the cipher callback.
     */
    public void setCipherListener(CipherListener callback) {
        this.cipherCallback = callback;

    }

    /**
     * Sets the key-value write listener.
     */
    public void setKeyWriteListener(KeyValueListener listener) {
        this.keyWriteListener = listener;
    }

    /**
     * Sets the data listener.
     */
    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    /**
     * Sets the raw listener.
     */
    public void setRawListener(KeyCallback callback) {
        this.rawListener = callback;

    }

    /**
     * Requests status type 2 from the earbud.
     */
    public void requestCommandTwo() {
        byte[] payload = new byte[]{(byte) 0x02};
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x02, payload));
    }

    public void setVoiceTypeListener(CommandPacketListener listener) {
        this.voiceTypeListener = listener;
    }

    @Override
    public void onFailed(Packet operation, Reason reason) {
        // A failure of any sent packet is reported to deviceInfo with the reason appended to the
        // text.
        deviceInfo.reportFailure("失败:" + reason);
    }

    /**
     * Sends pairing request.
     */
    public void sendPairingRequest(PairingConfig pairingConfig, PairListener listener) {
        // The listener is replaced on every call. The 0x22 reply yields a 16-bit id and a state
        // for it.
        this.pairListener = listener;
        byte[] payload = new byte[0];
        // Mode, address, token and signature are joined in this order and encrypted once as a
        // whole.
        payload = ByteUtils.concat(payload, pairingConfig.mode);
        payload = ByteUtils.concat(payload, pairingConfig.address);
        payload = ByteUtils.concat(payload, pairingConfig.token);
        payload = ByteUtils.concat(payload, pairingConfig.signature);
        payload = encryptIfNeeded(payload);

        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x22, payload));
    }

    /**
     * Sets the volume callback.
     */
    public void setVolumeCallback(VolumeCallback callback) {
        this.volumeCallback = callback;
    }


    private void queryBatteryAtFirst() {
        // Each of the three scheduled steps re-checks boxBattery and, if it is still 0, sends a
        // status 0x05 query under command 0x02.
        if (boxBattery == 0) {
            sendStatusQuery(0x05);
        }
    }

    private void queryBatteryAtSecond() {
        if (boxBattery == 0) {
            sendStatusQuery(0x05);

        }
    }

    private void queryBatteryAtThird() {
        if (boxBattery == 0) {
            sendStatusQuery(0x05);

        }
    }

    private void queryBatteryAfterDelay() {
        // Restarts the three-step schedule. Box info handling calls this one second after
        // publishing.
        scheduleBatteryQueries();
    }

    /**
     * Makes an earbud play its finding sound (find my earbud): 1 the left one, 2 the right one.
     * It is the setting 0x0E of command 0x03; the screen repeats it once a second.
     */
    public void sendSearchCommand(int side) {
        // Side 2 becomes payload 0E 02 under command 0x03 before encryption.
        setSettingPair(0x0E, side);
    }

    /**
     * Sets the language of the earbuds' voice prompts ("zh" or "en", KeyConstants.LanguageCommands):
     * command 0x11 with type 4, like the scramble-code setting; the earbuds answer [1] and restart.
     */
    public void setLanguage(byte[] language) {
        // The type byte 4 precedes the language bytes, so a two-byte code gives a three-byte
        // payload. The reply is handled by dispatch case 0x11, reaching textStatusListener and
        // resultListener.
        byte[] payload = ByteUtils.concat(new byte[]{0x04}, language);
        payload = encryptIfNeeded(payload);
        send(CommandBuilder.buildWithPayload(
                getVendorId(), getFeatureId(), 0x11, payload));
    }
}
