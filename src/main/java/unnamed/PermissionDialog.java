/*
 * Shows a message dialog whose confirm action runs the given listener.
 */
package unnamed;

import android.content.Context;

/**
 * Asks the user to allow the floating window; the listener opens the settings on confirm.
 */
public class PermissionDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static void show(Context context, OnConfirmListener listener) {
        String message = StringResolver.getStringOrDefault(context, 2131756142, "请开启浮窗权限");
        // listener::onConfirm is evaluated at once, so a null listener throws NullPointerException
        // before any dialog appears.
        DialogHelper.showMessageDialog(context, message, listener::onConfirm);
    }
}
