/*
 * Encodes text as a marked string: the parts are joined, each character is mapped through
 * TextTables.encodeDigit, and the result is wrapped between four zero-width joiners and four
 * left-to-right marks, followed by a random proverb.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

public class TextEncoder {
    public static String encodeText(String[] proverb,Context context) {
        StringBuilder builder = new StringBuilder();
        for (String s : proverb) {
            builder.append(s);
        }

        String data = builder.toString();

        String[] array = data.split("");
        String encryptHex = Arrays.toString(array);

        StringBuilder result = new StringBuilder();
        for (String o : array) {
            // Empty input splits into a single empty string, and this check skips it, so only the
            // markers and the proverb remain.
            if (!TextUtils.isEmpty(o)){
                result.append(TextTables.encodeDigit(o));
            }
        }

        return "\u200d\u200d\u200d\u200d" + result.toString() + "\u200e\u200e\u200e\u200e" +TextTables.randomProverb(context);

    }
}
