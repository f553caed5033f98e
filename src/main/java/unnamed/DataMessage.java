/*
 * An incoming successful reply; it only passes vendor, header and payload on to ProtocolMessage.
 */
package unnamed;

/**
 * A GAIA v3 response: the device's successful answer to a command, with the same feature and
 * command id.
 */
public class DataMessage extends ProtocolMessage {

    public DataMessage(int vendorId, CommandHeader header, byte[] payload) {
        super(vendorId, header, payload);
    }
}
