/*
 * Sets how the keyboard behaves in the text-encryption window.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The text-encryption popup's keyboard: it comes up with the popup.
 */
public class EncryptTextHelper {

    public static void prepare(Activity activity) {
        // The window also resizes around the keyboard so the input stays visible.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
