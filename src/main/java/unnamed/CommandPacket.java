/*
 * An outgoing GAIA packet. The first constructor fixes the type to COMMAND; the second keeps
 * whatever type the given header carries.
 */
package unnamed;

/**
 * A GAIA v3 command the phone sends to a feature of the device.
 */
public class CommandPacket extends ProtocolMessage {

    public CommandPacket(int vendorId, int featureId, int commandId, byte[] payload) {
        super(vendorId, featureId, CommandType.COMMAND, commandId, payload);
    }

    public CommandPacket(int vendorId, CommandHeader header, byte[] payload) {
        super(vendorId, header, payload);
    }
}
