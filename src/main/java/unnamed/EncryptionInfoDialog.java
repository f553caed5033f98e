/*
 * Shows a dialog that explains the four viewing options for encrypted messages: peer can read,
 * peer can listen, self can read and self can listen. Each text comes from a localized string
 * resource, with a Chinese fallback. The intro and the four label and description pairs go as one
 * array to SpannableTextBinder.bind for the title TextView. The window is transparent, centred and
 * sized to eight-ninths of the screen width, and the OK button closes it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sd.quantum.ble.R;

/**
 * 加密信息弹窗
 */
public class EncryptionInfoDialog {
    /**
     * Takes the clicked view only to fit the click-listener shape; it just dismisses the dialog.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void showEncryptionInfoDialog(Context context) {
        @SuppressLint("InflateParams") View dialogView = View.inflate(context, R.layout.layout_dialog_normal_crypt, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        // A touch outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
        // Shown before the text is bound and the width is set, so the later attribute update
        // resizes the window that is already visible.
        dialog.show();

        TextView textView = dialogView.findViewById(R.id.ftnDlgTvTitle);
        String intro = StringResolver.getString(context, R.string.userinfo_29, "当你发送加密消息后，你可分别设置对方与我方的消息查看方式。\n\n");
        String peerVisibleLabel = StringResolver.getString(context, R.string.userinfo_30, "对方可见：");
        String peerVisibleDesc = StringResolver.getString(context, R.string.userinfo_31, "对方可查看解密后的文字消息。\n");
        String peerAudibleLabel = StringResolver.getString(context, R.string.userinfo_20, "对方可听：");
        String peerAudibleDesc = StringResolver.getString(context, R.string.userinfo_21, "对方可通过耳机收听解密后的音频消息。\n");
        String selfVisibleLabel = StringResolver.getString(context, R.string.userinfo_26, "我可见：");
        String selfVisibleDesc = StringResolver.getString(context, R.string.userinfo_27, "本人可查看文字解密后的消息。\n");
        String selfAudibleLabel = StringResolver.getString(context, R.string.userinfo_28, "我可听：");
        String selfAudibleDesc = StringResolver.getString(context, R.string.userinfo_6, "本人可通过耳机收听解密后的音频消息。\n");
        // Order matters: the intro first, then a label and its description for each option; null
        // stands where other callers pass a click-listener array.
        String[] texts = new String[]{intro, peerVisibleLabel, peerVisibleDesc, peerAudibleLabel, peerAudibleDesc, selfVisibleLabel, selfVisibleDesc, selfAudibleLabel, selfAudibleDesc};
        SpannableTextBinder.bind(context, textView, true, texts, null);
        // Left-aligns the bound text; any exception is swallowed so the dialog still opens.
        try {
            textView.setGravity(Gravity.START);
        } catch (Exception ignored) {
        }

        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Divides before multiplying: a 1080-pixel-wide screen gives 1080 / 9 * 8 = 960.
            attributes.width = ScreenUtils.getScreenWidth(context) / 9 * 8;
            window.setAttributes(attributes);
        }
        dialogView.findViewById(R.id.btnOk).setOnClickListener(v -> dismissDialog(dialog,v));
    }
}
