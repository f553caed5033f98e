/*
 * Static factories for outgoing packets, all typed COMMAND. build gives an empty payload rather
 * than null.
 */
package unnamed;

/**
 * Builds the GAIA v3 commands the plugins and the BLE links send: vendor id, feature id, command
 * id and payload. toBytes() of a packet gives what goes on a BLE link as it is, and into a frame
 * on the RFCOMM link.
 */
public final class CommandBuilder {

    /**
     * No instances; only the static factories are used.
     */
    private CommandBuilder() {
    }

    public static CommandPacket build(int vendorId, int featureId, int commandId) {
        return new CommandPacket(vendorId, featureId, commandId, new byte[0]);
    }

    /**
     * The payload is handed to the packet as given.
     */
    public static CommandPacket buildWithPayload(int vendorId, int featureId, int commandId, byte[] payload) {
        return new CommandPacket(vendorId, featureId, commandId, payload);
    }
}
