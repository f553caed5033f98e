/*
 * Removes every character outside the allowed set, then keeps at most the first 50; null input and
 * text with nothing allowed both give an empty string.
 */
package unnamed;

/**
 * Makes a file name from free text (such as an AI title): keeps letters, digits, underscore and
 * CJK characters, as CipherFileUtils.NAME_PATTERN accepts, at most 50 of them.
 */
public class NameSanitizer {
    public static final int MAX_LENGTH = 50;

    public static String sanitize(String text) {
        // Example: "Hi, 世界!" becomes "Hi世界".
        String name = text == null ? "" : text.replaceAll("[^a-zA-Z0-9_\u4e00-\u9fa5]", "");
        return name.length() > MAX_LENGTH ? name.substring(0, MAX_LENGTH) : name;
    }
}
