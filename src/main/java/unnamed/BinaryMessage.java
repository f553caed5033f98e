package unnamed;

public class BinaryMessage extends ProtocolMessage {
    public BinaryMessage(int vendorId, Packet type, byte[] body) {
        super(vendorId, type, body);
    }

    /**
     * Returns getPayload's array. No copy is made here.
     */
    public byte[] getBytes() {
        return getPayload();
    }
}
