/*
 * Wraps a non-cancelable horizontal ProgressDialog, and every change runs through a main-looper
 * Handler, so any thread can drive it. Call show first, then setProgress as percents arrive, then
 * dismiss; the posted tasks run in that order.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * The progress of a firmware download, 0 to 100, shown over the upgrade screen. The download
 * reports from its own thread, so every change is posted to the main thread.
 */
public class DownloadProgressDialog {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressDialog dialog;

    private DownloadProgressDialog(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A maximum of 100 lets the percent be passed through unchanged.
        dialog.setMax(100);
        dialog.setMessage(StringResolver.resolve(activity, com.sd.quantum.ble.R.string.fw_loading, "固件下载中…"));
        // Neither back nor an outside tap closes it; only dismiss does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static DownloadProgressDialog show(Activity activity) {
        DownloadProgressDialog progress = new DownloadProgressDialog(activity);
        progress.handler.post(() -> {
            // This is checked when the posted task runs, because showing a dialog over a finishing
            // activity can throw.
            if (!activity.isFinishing()) {
                progress.dialog.show();
            }
        });
        return progress;
    }

    public void setProgress(int percent) {
        handler.post(() -> dialog.setProgress(percent));
    }

    public void dismiss() {
        handler.post(() -> {
            // Dismissing after the activity's window is gone can throw; the exception is swallowed
            // because the dialog is going away anyway.
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        });
    }
}
