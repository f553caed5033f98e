/*
 * Holds a parameter and its value, read from or written to the five-byte wire form.
 */
package unnamed;

/**
 * A transport parameter of the basic feature (commands 12 and 13): one byte for the parameter,
 * then its value on four bytes, big-endian.
 */
public class ProtocolParameter {

    public final ConfigParam parameter;

    public final long value;

    public ProtocolParameter(ConfigParam parameter, long value) {
        this.parameter = parameter;
        this.value = value;
    }

    /**
     * Reads a parameter from a payload; a missing value reads as 0.
     */
    public ProtocolParameter(byte[] payload) {
        // An empty payload gives a null parameter, which getBytes cannot encode.
        this.parameter = payload.length > 0 ? ConfigParam.fromValue(payload[0] & 0xFF) : null;
        long read = 0;
        for (int i = 1; i < 5 && i < payload.length; i++) {
            // Reads up to four bytes, big-endian. {p, 0x00, 0x00, 0x01, 0x00} reads 256, and a
            // short {p, 0x01, 0x02} reads 258, not a shifted value.
            read = (read << 8) | (payload[i] & 0xFF);
        }
        this.value = read;
    }

    public ConfigParam getParameter() {
        return parameter;
    }

    public long getValue() {
        return value;
    }

    public byte[] getBytes() {
        // The byte casts drop any bits of value above the low 32.
        return new byte[]{(byte) parameter.getValue(), (byte) (value >> 24), (byte) (value >> 16),
                (byte) (value >> 8), (byte) value};
    }
}
