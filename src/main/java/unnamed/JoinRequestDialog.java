/*
 * Shows a centered AlertDialog with a transparent background, built from the dialog_msg_clew
 * layout, saying a join request was sent. The message and the two fragments to style come from
 * string resources with built-in Chinese fallbacks and go together to SpannableTextBinder for
 * tv_msg. The width is set after show to eight ninths of the screen, and the close icon dismisses
 * the dialog.
 */
package unnamed;

import com.sd.quantum.ble.R;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 入群申请发送成功后的居中提示弹窗；tv_msg 中对「刷新」与「按钮可查看最新状态」等片段做 span 处理。
 */

public class JoinRequestDialog {
    public interface DialogCallback {
    }

    private static final int DIALOG_WIDTH_RATIO = 8;

    public static void dismiss(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void show(Context context, DialogCallback cb) {
        View view = View.inflate(context, R.layout.dialog_msg_clew, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        final Window window = dialog.getWindow();
        // getWindow can return null, so both window adjustments are guarded.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
        dialog.show();
        TextView tvMessage = view.findViewById(R.id.tv_msg);
        String msgClewText = StringResolver.getStringOrDefault( context,R.string.join_msg,"入群申请发送成功，请联系群主进行审批，点击右下角按钮可查看最新状态");
        String refreshText = StringResolver.getStringOrDefault( context,R.string.refresh_text,"「刷新」");
        String buttonText = StringResolver.getStringOrDefault( context,R.string.button_text,"按钮可查看最新状态");
        String[] foregroundArgs = {msgClewText, refreshText, buttonText};
        SpannableTextBinder.bind(context,tvMessage,true,foregroundArgs,null);
        try {
            tvMessage.setGravity(Gravity.START);
        } catch (Exception e) {
        }
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Division happens before multiplication: a 1080 px screen gives 120 * 8 = 960 px, and
            // a 1000 px screen gives 111 * 8 = 888 px.
            params.width = (ScreenUtils.getScreenWidth(context) / 9) * DIALOG_WIDTH_RATIO;
            window.setAttributes(params);
        }
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss(dialog, v));
    }
}
