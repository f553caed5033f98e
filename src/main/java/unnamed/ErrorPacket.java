/*
 * Wraps a refused command and decodes its status.
 */
package unnamed;

/**
 * A GAIA v3 error: the device refused a command. The first payload byte is the status code.
 */
public class ErrorPacket extends ProtocolMessage {

    public ErrorPacket(int vendorId, CommandHeader header, byte[] payload) {
        super(vendorId, header, payload);
    }

    /**
     * @return the status code, or -1 when the device sent none.
     */
    public int getStatusCode() {
        // The byte is read unsigned, so 0x85 gives 133 rather than -123; an empty payload gives
        // -1, which getStatus turns into UNKNOWN.
        return payload.length > 0 ? payload[0] & 0xFF : -1;
    }

    public ErrorStatus getStatus() {
        return ErrorStatus.fromCode(getStatusCode());
    }
}
