package unnamed;

public interface PacketListener2 {

    /**
     * Called with a command code, the received data and the product id.
     */
    void onPacketReceived(int cmd, byte[] reData, String productId);

}
