/*
 * Callback contract for a data channel: status replies and events both arrive as parsed
 * ChannelStatusRequest payloads, and errors arrive as a channel id with its Reason.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * The user of one data channel of the basic feature.
 */
public interface ChannelHandler {
    void onChannelStatus(ChannelStatusRequest status);

    void onChannelEvent(ChannelStatusRequest event);

    void onChannelError(int channelId, Reason reason);
}
