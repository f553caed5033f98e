/*
 * A single-method callback that delivers each decrypted text result as one data object.
 */
package unnamed;

import com.sd.quantum.ble.modelv.TextDecryptData;

/**
 * Receives the text the earbud decrypted, with whether to show it and whether to read it aloud.
 */
public interface DecryptListener {
    void onDecrypted(TextDecryptData data);
}
