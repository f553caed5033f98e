package unnamed;

import java.util.Objects;
import com.sd.quantum.ble.sm2.ByteUtil;

/**
 * Represents a GAIA V3 packet: a command header and its payload.
 */
public class ProtocolMessage extends Packet {

    public final CommandHeader header;

    public final byte[] payload;

    public final int cachedHash;

    /**
     * Create a command with command type, vendor id and command id.
     *
     * @param vendorId    the packet vendor id.
     * @param featureId   the feature the packet belongs to.
     * @param commandType the packet command type.
     * @param commandId   the packet command id.
     */
    public ProtocolMessage(final int vendorId, final int featureId, final CommandType commandType,
                           final int commandId) {
        // Payload-less commands carry an empty array, not null.
        this(vendorId, new CommandHeader(featureId, commandType, commandId), new byte[0]);
    }

    /**
     * Create a command with command type, vendor id, command id and the payload.
     *
     * @param vendorId    the packet vendor id.
     * @param featureId   the feature the packet belongs to.
     * @param commandType the packet command type.
     * @param commandId   the packet command id.
     * @param payload     the packet raw payload.
     */
    public ProtocolMessage(final int vendorId, final int featureId, final CommandType commandType,
                           final int commandId, final byte[] payload) {
        // A null payload becomes an empty array here.
        this(vendorId, new CommandHeader(featureId, commandType, commandId), payload == null ? new byte[0] : payload);
    }

    public ProtocolMessage(final int vendorId, final CommandHeader header, final byte[] payload) {
        super(vendorId);
        this.header = header;
        // The array is stored by reference, so later changes to the caller's array show through
        // getPayload.
        this.payload = payload;

        // Cache the hash.
        this.cachedHash = Objects.hash(vendorId, header.getFeatureId(), header.getCommandId());
    }

    /**
     * Reads a packet received from the device: vendor id (2 bytes), command word (2 bytes) and
     * payload, and gives the class of its packet type.
     */
    public static ProtocolMessage fromContent(byte[] content) {
        int vendorId = ((content[0] & 0xFF) << 8) | (content[1] & 0xFF);
        CommandHeader header = CommandHeader.fromValue(((content[2] & 0xFF) << 8) | (content[3] & 0xFF));
        byte[] payload = ByteUtils.copyFrom(content, 4);
        switch (header.getCommandType()) {
            case NOTIFICATION:
                return new BinaryMessage(vendorId, header, payload);
            case RESPONSE:
                return new DataMessage(vendorId, header, payload);
            case ERROR:
                return new ErrorPacket(vendorId, header, payload);
            default:
                return new CommandPacket(vendorId, header, payload);
        }
    }

    public int getLength() {
        return this.payload.length;
    }

    public int getCachedHash() {
        return this.cachedHash;
    }

    @Override
    public int getRawCommand() {
        return this.header.getValue();
    }

    @Override
    public byte[] getData() {
        return this.payload;
    }

    @Override
    public byte[] getPayload() {
        return this.payload;
    }

    public int getFeatureId() {
        return this.header.getFeatureId();
    }

    public int getCommandId() {
        return this.header.getCommandId();
    }

    /**
     * @return the command id (bits 0-6 of the command word).
     */
    public int getCommand() {
        return this.header.getCommandId();
    }

    public CommandType getCommandType() {
        return this.header.getCommandType();
    }

    @Override
    public String toString() {
        return "Packet{" +
                "version=V3" +
                ", vendor=" + ByteUtils.toHex(this.getVendor()) +
                ", command=" + this.header +
                ", payload=" + ByteUtil.bytes2HexString(this.payload) +
                '}';
    }
}
