/*
 * Holds shared byte arrays. CIPHER_COMMAND and queryKey are the same array object as KEY_A, and
 * replyKey is the same as KEY_B, so a write into one shows through every alias.
 */
package unnamed;

/**
 * Fixed values of the earbud commands.
 * <p>
 * A framed, hashed command (EarbudController.sendFrame, command 0x70) starts with a 4-byte key; the
 * earbud echoes it in bytes 2 to 5 of its answer, and the answer goes to the callback of that key:
 * KEY_A (also the file-key decryption, CIPHER_COMMAND) or KEY_B. The BLE link routes its answers by
 * the same two keys (queryKey, replyKey).
 */
public final class KeyConstants {

    public static final byte[] KEY_A = new byte[]{0x00, 0x00, 0x00, 0x01};

    public static final byte[] KEY_B = new byte[]{0x00, 0x00, 0x00, 0x02};

    /** Asks the earbud to decrypt the key of an encrypted file. */
    public static final byte[] CIPHER_COMMAND = KEY_A;

    public static final byte[] queryKey = KEY_A;

    public static final byte[] replyKey = KEY_B;

    /**
     * Constants only; the private constructor stops instantiation.
     */
    private KeyConstants() {
    }

    /**
     * The 2-byte languages of the earbud's voice prompts (status type 4).
     */
    public static final class LanguageCommands {

        public static final byte[] LANGUAGE_CHINESE = new byte[]{'z', 'h'};

        public static final byte[] LANGUAGE_ENGLISH = new byte[]{'e', 'n'};

        private LanguageCommands() {
        }
    }
}
