/*
 * A single no-argument callback, so a lambda can serve as the listener.
 */
package unnamed;

/**
 * Told by the floating capsule (ClipboardService) each time it has shown a decrypted text.
 */
public interface TextShownListener {
    void onShown();
}
