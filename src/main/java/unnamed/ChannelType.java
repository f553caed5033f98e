/*
 * Lists the feature ids the app uses and lets callers turn a raw id back into its constant.
 */
package unnamed;

/**
 * The GAIA v3 features (vendor 0x001D) the app talks to, with their feature ids. The first ones are
 * the standard features of the GAIA client; CIPHER_DISTRIBUTE and ZK_UPGRADE are the earbud's own:
 * their ids 0x20 and 0x21 are the ones the app writes into its BLE frames (CipherCommandBuilder and
 * BoxOtaUpgrader).
 */
public enum ChannelType {
    BASIC(0x00),
    EARBUD(0x01),
    VOICE_UI(0x03),
    UPGRADE(0x06),
    AUDIO_CURATION(0x08),
    BATTERY(0x13),
    CIPHER_DISTRIBUTE(0x20),
    ZK_UPGRADE(0x21);

    public final int id;

    ChannelType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the same id as getId.
     */
    public int getValue() {
        return id;
    }

    /**
     * @return the feature of that id, or null for a feature the app does not know.
     */
    public static ChannelType fromId(int id) {
        // Linear scan over the constants; an id with no constant, such as 0x02 or 0x07, returns
        // null, so callers must handle null.
        for (ChannelType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
