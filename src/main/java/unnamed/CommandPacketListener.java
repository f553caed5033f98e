/*
 * A callback for received packets, each tagged with its command code and product id.
 */
package unnamed;

public interface CommandPacketListener {

    /**
     * Called with a command code, the received data and the product id.
     */
    void onPacketReceived(int cmd, byte[] reData, String productId);

}
