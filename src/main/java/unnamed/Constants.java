/*
 * Shared fixed byte arrays; the private constructor blocks instances.
 */
package unnamed;

/**
 * Fixed bytes of the earbud commands.
 */
public final class Constants {

    /** Appended to a text command (0x10) until it is at least 25 bytes long. */
    public static final byte[] PADDING = new byte[]{0x00};

    private Constants() {
    }
}
