/*
 * Keeps the single dialog in a static field; show replaces any dialog that is already showing.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one progress dialog with a message at a time.
 */
public class ProgressHelper {

    private static ProgressDialog dialog;

    public static void show(Context context, String message, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                // Dismissing a dialog whose window is already gone can throw. The exception is
                // swallowed, and the field is cleared anyway.
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }
}
