/*
 * Collects the raw byte fields of one settings block.
 */
package unnamed;

/**
 * The fields of a settings block (EarbudController.sendSettingsBlock), sent in this order. A
 * 16-byte key sends the block with command 0x21, any other with 0x29.
 */
public class EarbudSettings {
    /**
     * Every field starts as an empty array, so no field is null when the block is built.
     */
    public byte[] header = new byte[0];
    public byte[] deviceId = new byte[0];
    public byte[] userId = new byte[0];
    public byte[] token = new byte[0];
    public byte[] serial = new byte[0];
    public byte[] key = new byte[0];
    public byte[] keyIndex = new byte[0];
    public byte[] timestamp = new byte[0];
    public byte[] reserved = new byte[0];
    public byte[] signature = new byte[0];
}
