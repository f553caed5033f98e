/*
 * Wraps a data channel payload and keeps only the parsed channel id; the command's own bytes after
 * it are not stored.
 */
package unnamed;

/**
 * A payload of the data channel commands and events of the basic feature (9 and 10): the channel
 * id on its first two bytes, big-endian, then the command's own data.
 */
public class ChannelStatusRequest {

    public final int channelId;

    public ChannelStatusRequest(byte[] payload) {
        // A null payload or one shorter than two bytes gives channelId -1, which no unsigned
        // 16-bit id can equal.
        this.channelId = payload != null && payload.length >= 2 ? ByteUtils.readUnsignedShort(payload, 0) : -1;
    }

    public int getChannelId() {
        return channelId;
    }
}
