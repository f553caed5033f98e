/*
 * Masks only accounts of exactly 11 characters, keeping the first three and last four.
 */
package unnamed;

import android.text.Html;
import android.text.TextUtils;

/**
 * Shows an account in bold with the middle of a phone number hidden: "13812345678" becomes
 * "138****5678". Shorter accounts are shown as they are.
 */
public class TextFormatter {

    public static CharSequence format(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        String shown = account.length() == 11
                ? account.substring(0, 3) + "****" + account.substring(7)
                : account;
        // Escaping stops characters such as < in an account from being read as markup inside the
        // bold tag.
        return Html.fromHtml("<b>" + TextUtils.htmlEncode(shown) + "</b>", Html.FROM_HTML_MODE_LEGACY);
    }
}
