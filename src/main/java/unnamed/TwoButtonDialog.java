/*
 * Builds and shows the AlertDialog at once; the parameters take the message before the title.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog with a title, a message and two buttons; the listener hears which one was tapped.
 */
public class TwoButtonDialog {

    public interface Listener {
        void onConfirm();

        void cancel();
    }

    public static void show(Context context, String message, String title, String confirmText, String cancelText,
                            Listener listener) {
        // Not cancelable, so back or an outside tap cannot close it, and a button tap always
        // reaches the listener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirmText, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(cancelText, (dialog, which) -> listener.cancel())
                .show();
    }
}
