package unnamed;

/**
 * A GAIA v3 notification: the device tells something without being asked.
 */
public class BinaryMessage extends ProtocolMessage {
    public BinaryMessage(int vendorId, CommandHeader type, byte[] body) {
        super(vendorId, type, body);
    }

    /**
     * Returns getPayload's array. No copy is made here.
     */
    public byte[] getBytes() {
        return getPayload();
    }
}
