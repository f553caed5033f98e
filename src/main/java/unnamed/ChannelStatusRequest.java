package unnamed;

/**
 * A payload of the data channel commands of the basic feature (9 and 10): the channel id on its
 * first two bytes, big-endian, then the command's own data.
 */
public class ChannelStatusRequest {

    public final int channelId;

    public final byte[] data;

    public ChannelStatusRequest(byte[] payload) {
        this.channelId = payload != null && payload.length >= 2 ? ByteUtils.readUnsignedShort(payload, 0) : -1;
        this.data = payload != null && payload.length > 2 ? ByteUtils.copyFrom(payload, 2) : new byte[0];
    }

    public int getChannelId() {
        return channelId;
    }

    public byte[] getData() {
        return data;
    }
}
