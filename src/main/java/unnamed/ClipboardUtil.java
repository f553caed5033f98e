/*
 * Wraps the system ClipboardManager in three static calls. Each call looks the service up again
 * from the given context, so nothing is held between calls.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * The system clipboard: copy a text into it, read the text in it, empty it.
 */
public class ClipboardUtil {

    /**
     * Replaces whatever the clipboard holds with one plain-text clip labelled "text".
     */
    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * @return the clipboard's text, or "" when it holds none.
     */
    public static String getText(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read. coerceToText also turns a URI or intent item into text, and
        // a null result becomes "".
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static void clear(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // clearPrimaryClip exists from API 28. Older systems overwrite the clip with an empty
        // plain-text clip instead, which getText then reads as "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            manager.clearPrimaryClip();
        } else {
            manager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
