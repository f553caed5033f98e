/*
 * Splits a reply payload into the leading more flag and the feature bytes after it.
 */
package unnamed;

/**
 * One answer to the user features commands (14 and 15): a "more to come" byte, then the next
 * bytes of the user features.
 */
public class UserFeaturesChunk {

    public final boolean more;

    public final byte[] features;

    public UserFeaturesChunk(byte[] payload) {
        // Any non-zero first byte means more. An empty payload gives false and no features; for
        // example, {1, 0xAA} gives more with one feature byte.
        this.more = payload.length > 0 && payload[0] != 0;
        this.features = payload.length > 1 ? ByteUtils.copyFrom(payload, 1) : new byte[0];
    }

    public boolean hasMore() {
        return more;
    }

    public byte[] getFeatures() {
        return features;
    }

    /**
     * Command 15 asks for the chunk after the last one sent; it has no payload.
     */
    public byte[] getNextPayload() {
        return new byte[0];
    }
}
