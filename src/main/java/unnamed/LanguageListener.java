/*
 * Single-method callback receiving the raw two language bytes.
 */
package unnamed;

/**
 * The 2-byte language of the earbud (status type 4).
 */
public interface LanguageListener {
    void onLanguage(byte[] language);
}
