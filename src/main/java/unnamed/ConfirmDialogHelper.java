package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A question with two answers: the left one confirms, the right one cancels.
 */
public class ConfirmDialogHelper {

    public interface ConfirmCallback {
        void onConfirm();

        void cancel();
    }

    public static void show(Context context, String message, String leftText, String rightText, ConfirmCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(leftText, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(rightText, (dialog, which) -> callback.cancel())
                .show();
    }
}
