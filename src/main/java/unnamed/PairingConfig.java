/*
 * Holds the byte fields of a pairing request. The constructor sets three of them, so signature
 * stays an empty array unless it is assigned directly.
 */
package unnamed;

/**
 * The fields of a pairing request (EarbudController.sendPairingRequest, command 0x22), sent in this
 * order.
 */
public class PairingConfig {
    public byte[] mode = new byte[0];
    public byte[] address = new byte[0];
    public byte[] token = new byte[0];
    public byte[] signature = new byte[0];

    public PairingConfig(byte[] mode, byte[] address, byte[] token) {
        this.mode = mode;
        this.address = address;
        this.token = token;
    }
}
