package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * The text-encryption popup's side jobs: the keyboard comes up with the popup, and the encrypted
 * text is handed on through the clipboard, ready to be pasted into any app.
 */
public class EncryptTextHelper {

    public static void prepare(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void deliver(Context context, String cipherText) {
        ClipboardUtil.copy(context, cipherText);
    }
}
