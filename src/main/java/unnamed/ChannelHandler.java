package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * The user of one data channel of the basic feature.
 */
public interface ChannelHandler {
    void onChannelStatus(ChannelStatusResponse status);

    void onChannelEvent(ChannelEventResponse event);

    void onChannelError(int channelId, Reason reason);
}
