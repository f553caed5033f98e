/*
 * Builds the three-byte payloads for both equalizer commands.
 */
package unnamed;

/**
 * The payloads of command 0x01 of the CIPHER_DISTRIBUTE feature (EarbudController.setEqualizerA and
 * setEqualizerB). The first byte says what the earbud does: 0x01 sync (it answers with its state,
 * see EarbudBuilder), 0x02 clear (it destroys its card and key); the type and value follow.
 */
public final class EqualizerPayloads {

    public static final int SYNC = 0x01;

    public static final int CLEAR = 0x02;

    private EqualizerPayloads() {
    }

    public static byte[] primaryPayload(int type, int value) {
        // Each value is cut to its low byte: primaryPayload(3, 5) gives {0x01, 0x03, 0x05}, and a
        // type of 300 becomes 0x2C.
        return new byte[]{(byte) SYNC, (byte) type, (byte) value};
    }

    public static byte[] secondaryPayload(int type, int value) {
        return new byte[]{(byte) CLEAR, (byte) type, (byte) value};
    }
}
