/*
 * Shows a confirm dialog saying the earbud or account is already bound elsewhere.
 */
package unnamed;

import android.content.Context;

import com.sd.quantum.ble.R;

/**
 * Tells the user that the earbud or the account is already bound elsewhere (bind code 415).
 */
public class BindNotice {

    public static void show(Context context) {
        // The built-in text is passed as the default for the string resource; no action is
        // attached to the dialog.
        ConfirmDialog.showConfirmDialog(context,
                StringResolver.getStringOrDefault(context, R.string.device_has_bound, "耳机或账号已和其他绑定"), null);
    }
}
