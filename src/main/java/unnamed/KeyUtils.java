/*
 * Builds a key from the first eight characters of a raw string, lowercased and prefixed with
 * "GDBP"; any input it cannot use gives an empty string.
 */
package unnamed;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

public class KeyUtils {
    static {
        new SimpleDateFormat("yyyyMM");
    }

    public static String buildKey(String rawKey) {
        if(TextUtils.isEmpty(rawKey)) {
            return "";
        }

        // At least nine characters are required even though only eight are used. For example,
        // "ABCDEFGHI" gives "GDBPabcdefgh", while an eight-character input gives "".
        if(rawKey.length() < 9) {
            return "";
        }

        try {
            String formatKey = rawKey.substring(0, 8);
            return "GDBP" + formatKey.toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }
}
