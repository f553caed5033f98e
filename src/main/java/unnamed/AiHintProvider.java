/*
 * Joins the greeting prefix from GreetingProvider with the introduction string and adds no
 * separator, so any space between them must come from the strings.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.R;

/**
 * The hint shown in an empty chat: the greeting of the hour and the assistant's introduction.
 */
public class AiHintProvider {

    public static String getHint(Context context) {
        return GreetingProvider.getGreetingPrefix(context) + context.getString(R.string.hi_i_am_deepseek);
    }
}
