package unnamed;

/**
 * Builds the GAIA v3 commands the plugins send: vendor id, feature id, command id and payload.
 */
public final class CommandBuilder {

    private CommandBuilder() {
    }

    public static CommandPacket build(int vendorId, int featureId, int commandId) {
        return new CommandPacket(vendorId, featureId, commandId, new byte[0]);
    }

    public static CommandPacket build(int vendorId, int featureId, int commandId, byte[] payload) {
        return new CommandPacket(vendorId, featureId, commandId, payload);
    }

    public static CommandPacket buildWithPayload(int vendorId, int featureId, int commandId, byte[] payload) {
        return build(vendorId, featureId, commandId, payload);
    }
}
