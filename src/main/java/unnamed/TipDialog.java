/*
 * Two builders for a one-button AlertDialog; each shows the dialog and returns it so the caller
 * can close it early.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A notice: a title, a text and one button that closes it.
 */
public class TipDialog {

    public static AlertDialog show(Context context, String title, String message, String button) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, (d, which) -> d.dismiss())
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A notice with one button; the listener runs once it is closed.
     */
    public static AlertDialog show(Context context, String message, OnDismissListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
        // The listener is tied to dismissal, not to the button, so it also runs when the dialog is
        // cancelled or dismissed from code.
        dialog.setOnDismissListener(d -> listener.onDismiss());
        dialog.show();
        return dialog;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
