/*
 * Seven configuration parameters with int codes 1 through 7, covering transmit and receive packet
 * sizes, flow control and protocol version.
 */
package unnamed;

public enum ConfigParam {
    MAX_TX_PACKET_SIZE(1),
    OPTIMUM_TX_PACKET_SIZE(2),
    MAX_RX_PACKET_SIZE(3),
    OPTIMUM_RX_PACKET_SIZE(4),
    TX_FLOW_CONTROL(5),
    RX_FLOW_CONTROL(6),
    PROTOCOL_VERSION(7);

    public static final ConfigParam[] VALUES = values();
    public final int value;
    ConfigParam(int value) {
        this.value = value;
    }

    /**
     * Builds a new array in declaration order on each call, so changing it leaves VALUES
     * untouched.
     */
    public static ConfigParam[] getAll() {
        return new ConfigParam[]{
                MAX_TX_PACKET_SIZE,
                OPTIMUM_TX_PACKET_SIZE,
                MAX_RX_PACKET_SIZE,
                OPTIMUM_RX_PACKET_SIZE,
                TX_FLOW_CONTROL,
                RX_FLOW_CONTROL,
                PROTOCOL_VERSION
        };
    }

    /**
     * Linear scan over the cached VALUES; an unknown code such as 0 or 8 yields null, so callers
     * must check the result.
     */
    public static ConfigParam fromValue(int v) {
        for (final ConfigParam value : ConfigParam.VALUES) {
            if (value.getValue() == v) {
                return value;
            }
        }
        return null;
    }

    public int getValue() {
        return this.value;
    }
}
