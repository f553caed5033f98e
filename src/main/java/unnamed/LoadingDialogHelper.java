/*
 * Shows and hides one app-wide loading dialog held in a static field, and keeps two static flags
 * for the card flow's loading state. showLoadingDialog inflates the loading layout into a
 * frameless, transparent, undimmed, centered dialog and starts its Lottie animation.
 * dismissLoadingDialog closes the dialog and clears the field.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sd.quantum.ble.R;

import com.sd.quantum.ble.widget.HandlerLottieView;

public class LoadingDialogHelper {
    /**
     * The card flow's loading state for the current screen: active once a screen is set
     * (ActivityHolder), done when loading has finished, so the flow is not started twice.
     */
    public static boolean active = false;
    public static boolean done = false;

    /**
     * Holds only the latest dialog: a second show without a dismiss replaces the reference, and
     * dismiss then closes only the newer dialog.
     */
    public static AlertDialog dialog;

    /**
     * Checks for null first, so calling it when nothing is showing does nothing.
     */
    public static void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showLoadingDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_loading, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            // Transparency, no dimming and no layout limits let the Lottie view float over the
            // screen without a dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER); // 设置居中
            window.setDimAmount(0f);//删除模糊背景
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.show();
        // Sizing is set after show(), once the window exists on screen, so the wrap-content width
        // and height replace the dialog's default size.
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        HandlerLottieView lottieView = view.findViewById(R.id.dialog_lottie);
        HandlerLottieView.applyConfig(lottieView, 1.0F, 2000, true);
    }
}
