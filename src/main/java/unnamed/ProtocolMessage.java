package unnamed;

import java.util.Objects;

/**
 * Represents a GAIA V3 packet: a command header and its payload.
 */
public class ProtocolMessage extends PacketBase {

    public final Packet header;

    public final byte[] payload;

    public final int cachedHash;

    /**
     * Create a command with command type, vendor id and command id.
     *
     * @param version     the gaia protocolmessage version.
     * @param vendorId    the packet vendor id.
     * @param commandType the packet command type.
     * @param commandId   the packet command id.
     */
    public ProtocolMessage(final int version, final int vendorId, final CommandType commandType,
                           final int commandId) {
        // Payload-less commands carry an empty array, not null.
        this(version, new Packet(vendorId, commandType, commandId), new byte[0]);
    }

    /**
     * Create a command with command type, vendor id, command id and the payload.
     *
     * @param version     the gaia protocolmessage version.
     * @param vendorId    the packet vendor id.
     * @param commandType the packet command type.
     * @param commandId   the packet command id.
     * @param payload     the packet raw payload.
     */
    public ProtocolMessage(final int version, final int vendorId, final CommandType commandType,
                           final int commandId, final byte[] payload) {
        // A null payload becomes an empty array here. The three-argument constructor stores
        // whatever it is given.
        this(version, new Packet(vendorId, commandType, commandId), payload == null ? new byte[0] : payload);
    }

    public ProtocolMessage(final int version, final Packet header, final byte[] payload) {
        super(version);
        this.header = header;
        // The array is stored by reference, so later changes to the caller's array show through
        // getPayload.
        this.payload = payload;

        // Cache the hash.
        this.cachedHash = Objects.hash(version, header.getCommandId(), header.getVendorId());
    }

    @Override
    public int getLength() {
    	// The length comes from the header, not from payload.length.
    	return this.header.getLength();
    }

    @Override
    public int getCachedHash() {
        return this.cachedHash;
    }

    @Override
    public byte[] getPayload() {
        return this.payload;
    }

    public int getVendorId() {
        return this.header.getVendorId();
    }

    public int getCommandId() {
        return this.header.getCommandId();
    }

    public CommandType getCommandType() {
        return this.header.getCommandType();
    }

    @Override
    public String toString() {
        return "Packet{" +
                "version=V3" +
                ", vendor=" + ArrayUtils.toHex(this.getVendor()) +
                ", command=" + this.header +
                '}';
    }
}
