/*
 * Reads go out from fetchInfo through sendCommand. Replies arrive in onResponse and unprompted
 * changes in onNotification; both decode the payload in publishState or publishValue and publish
 * through the one AcInfoPublisher. Errors and failed sends are mapped back from the command number
 * to an ACInfo by infoOf and published as errors. The publisher is registered in onStarted and
 * unregistered in onStopped.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * The plugin of the AUDIO_CURATION feature (ANC). Commands, each answered with the same command:
 * 0 reads the state of a feature (payload: the feature; answer: the feature and 0 off / 1 on),
 * 3 reads the current mode (answer: the mode), 5 reads the leak-through gain (answer: the gain).
 * Notifications 0, 1 and 2 carry the same payloads when the state, the mode or the gain change.
 */
public class AudioCurationPlugin extends NotificationRegistration {

    public static final int GET_AC_STATE = 0;

    public static final int GET_CURRENT_MODE = 3;

    public static final int GET_GAIN = 5;

    /**
     * Notification numbers are a separate space: this 0 and GET_AC_STATE are told apart only by
     * which callback receives them.
     */
    public static final int AC_STATE_CHANGED = 0;

    public static final int MODE_CHANGED = 1;

    public static final int GAIN_CHANGED = 2;

    public final AcInfoPublisher publisher = new AcInfoPublisher();

    public AudioCurationPlugin(Transport transport) {
        super(ChannelType.AUDIO_CURATION, transport);
    }

    /**
     * @param state for AC_FEATURE_STATE, the feature to read.
     */
    public void fetchInfo(ACInfo info, AncState state) {
        switch (info) {
            case AC_FEATURE_STATE:
                // A null state reads ANC, feature 1; a state whose type is null would throw here.
                sendCommand(GET_AC_STATE, state != null ? state.getType().value : AncFeatureType.ANC.value);
                break;
            case MODE:
                sendCommand(GET_CURRENT_MODE);
                break;
            case GAIN:
                sendCommand(GET_GAIN);
                break;
        }
    }

    @Override
    public void onStarted() {
        EventBus.getPublicationManager().register(publisher);
    }

    @Override
    public void onStopped() {
        EventBus.getPublicationManager().unregister(publisher);
    }

    @Override
    public void onNotification(BinaryMessage notification) {
        // Unknown notification numbers match no case and are ignored.
        switch (notification.getCommand()) {
            case AC_STATE_CHANGED:
                publishState(notification.getData());
                break;
            case MODE_CHANGED:
                publishValue(ACInfo.MODE, notification.getData());
                break;
            case GAIN_CHANGED:
                publishValue(ACInfo.GAIN, notification.getData());
                break;
        }
    }

    @Override
    public void onResponse(DataMessage response, CommandPacket sent) {
        switch (response.getCommand()) {
            case GET_AC_STATE:
                publishState(response.getData());
                break;
            case GET_CURRENT_MODE:
                publishValue(ACInfo.MODE, response.getData());
                break;
            case GET_GAIN:
                publishValue(ACInfo.GAIN, response.getData());
                break;
        }
    }

    @Override
    public void onError(ErrorPacket error, CommandPacket sent) {
        ACInfo info = infoOf(error.getCommand());
        if (info != null) {
            // Only errors for the three read commands are published; infoOf returns null for any
            // other command.
            publisher.publishError(info, Reason.valueOf(error.getStatusCode()));
        }
    }

    @Override
    public void onFailed(Packet packet, Reason reason) {
        // Only a command packet carries a command number to map back; any other failed packet is
        // dropped.
        ACInfo info = packet instanceof CommandPacket ? infoOf(((CommandPacket) packet).getCommand()) : null;
        if (info != null) {
            publisher.publishError(info, reason);
        }
    }

    /**
     * Inverse of the fetchInfo switch, so a new read command also needs a case here for its errors
     * to reach listeners.
     */
    private static ACInfo infoOf(int command) {
        switch (command) {
            case GET_AC_STATE:
                return ACInfo.AC_FEATURE_STATE;
            case GET_CURRENT_MODE:
                return ACInfo.MODE;
            case GET_GAIN:
                return ACInfo.GAIN;
            default:
                return null;
        }
    }

    private void publishState(byte[] data) {
        // Payloads shorter than feature plus state are dropped silently, with no error published.
        if (data.length >= 2) {
            // Masking with 0xFF reads the byte as 0 to 255, so 0x81 gives 129 rather than -127; an
            // unknown feature number gives a null type.
            AncFeatureType type = AncFeatureType.fromValue(data[0] & 0xFF);
            publisher.publishInfo(ACInfo.AC_FEATURE_STATE, new AncState(type, SwitchState.fromValue(data[1] & 0xFF)));
        }
    }

    private void publishValue(ACInfo info, byte[] data) {
        if (data.length >= 1) {
            // One unsigned byte: 0xFF gives 255. Any bytes after the first are ignored.
            int value = data[0] & 0xFF;
            // Every info other than MODE becomes a GainState; only MODE and GAIN are ever passed
            // in.
            publisher.publishInfo(info, info == ACInfo.MODE ? new ModeState(value) : new GainState(value));
        }
    }
}
