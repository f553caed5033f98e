/*
 * Converts text to Base64 through its UTF-8 bytes and back, using the NO_WRAP flag so the output
 * has no line breaks.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, without line breaks.
 */
public class BASE64 {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String data) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
