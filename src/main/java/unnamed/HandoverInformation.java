/*
 * Decodes a handover record from raw bytes: the type code read at index 0 goes through
 * HandoverType.fromCode, and the delay comes from ByteUtils.readLong(bytes, 1, 5). Getters and
 * toString expose both final fields.
 */
package unnamed;

public class HandoverInformation {

    public final HandoverType type;
    public final long delayInSeconds;

    public HandoverInformation(byte[] bytes) {
        type = HandoverType.fromCode(ByteUtils.readInt(bytes, 0));
        delayInSeconds = ByteUtils.readLong(bytes, 1, 5);
    }

    public long getDelay() {
        return delayInSeconds;
    }

    public HandoverType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "HandoverInformation{" +
                "type=" + type +
                ", delayInSeconds=" + delayInSeconds +
                '}';
    }
}
