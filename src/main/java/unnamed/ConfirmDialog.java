/*
 * Shows modal confirm dialogs in two ways. showConfirmDialog inflates a custom layout into a
 * transparent, centered window sized to eight ninths of the screen width. show uses the stock
 * AlertDialog title, message and two buttons. In both, cancelling only dismisses the dialog, and a
 * null OnConfirmListener is allowed; it is called only from the confirm button.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.quantum.ble.R;

/**
 * 确认对话框工具类
 * 通用确认对话框组件，支持确认和取消操作
 */
public class ConfirmDialog {

    /**
     * 显示确认对话框
     * @param context 上下文
     * @param message 消息内容
     * @param confirmListener 确认回调监听器
     */
    public static void showConfirmDialog(Context context, String message, OnConfirmListener confirmListener) {
        // A null context ends the call silently, so no dialog appears and no callback can ever
        // fire.
        if (context == null) {
            return;
        }
        // 创建对话框布局
        LinearLayout dialogView = (LinearLayout) View.inflate(context, 2131558641, null);
        // 创建并显示对话框
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);
        // 设置对话框窗口属性
        Window window = dialog.getWindow();
        // The transparent background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 居中显示
        window.setGravity(android.view.Gravity.CENTER);
        // 设置消息文本
        ((TextView) dialogView.findViewById(R.id.tv_message)).setText(message);
        // show() comes before the window attributes and the two findViewById lookups below. Those
        // lookups search the dialog's installed content, which is in place once the dialog has
        // been shown.
        dialog.show();
        //应用窗口参数 window 的宽度为屏幕宽度的 9 分之 8
        WindowManager.LayoutParams params = window.getAttributes();
         params.height = -2;
        // Integer division happens first. A 1080-pixel screen gives 1080 / 9 * 8 = 960, and a
        // 1000-pixel screen gives 111 * 8 = 888.
        params.width = ScreenUtils.getScreenWidth(context) / 9 * 8;
         window.setAttributes(params);
        // 设置取消按钮点击事件
        dialog.findViewById(R.id.dialog_regeneration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 设置确认按钮点击事件
        dialog.findViewById(R.id.dialog_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the dialog is closed even if onConfirm throws.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    /**
     * 确认监听器接口
     */
    public interface OnConfirmListener {
        /**
         * 确认按钮点击回调
         */
        void onConfirm();
    }

    /**
     * A titled confirm dialog with its own button texts; the listener runs on confirm only.
     */
    public static void show(Context context, String message, String title, String confirmText, String cancelText,
                            OnConfirmListener confirmListener) {
        // Here context must be non-null, since the builder uses it directly. The null
        // negative-button listener leaves that button to simply close the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, (dialog, which) -> {
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                })
                .setNegativeButton(cancelText, null)
                .show();
    }
}
