package unnamed;

/**
 * The voice cipher source of the earbud, from each sync (EarbudController command 0x01).
 */
public interface VoiceCipherCallback {
    void onVoiceCipher(int source);
}
