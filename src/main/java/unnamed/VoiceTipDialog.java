/*
 * Shows a tip dialog whose text is built from three string resources, each with a built-in
 * fallback. Its two buttons either dismiss and notify a DismissCallback, or just dismiss. Back
 * presses do not close it, but a touch outside does, and that path skips the callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class VoiceTipDialog {

    /**
     * callback may be null, in which case confirm only dismisses.
     */
    public static void onConfirmClick(final AlertDialog dialog, final DismissCallback callback, View view) {
        dialog.dismiss();
        if (callback != null) {
            callback.onDismiss();
        }
    }

    public static void onCancelClick(final AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public static void show(Context context, final DismissCallback callback) {
        final View contentView = View.inflate(context, 2131558676, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        final Window window = dialog.getWindow();
        // Window changes are skipped when getWindow returns null, both here and at sizing.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(17);
        }

        dialog.show();

        final TextView textView = (TextView) contentView.findViewById(2131363057);
        // getStringOrDefault receives each literal as its default value.
        final String introText = StringResolver.getStringOrDefault(context, 2131756615, "本功能支持通话过程中实时变声，可自由切换高音低音两种音效，");
        final String highlightText = StringResolver.getStringOrDefault(context, 2131756617, "对方");
        final String detailText = StringResolver.getStringOrDefault(context, 2131756616, "接听时将听到的是您变声后的声音，既能提升通话趣味性，也能有效保护用户隐私");
        String[] segments = new String[3];
        segments[0] = introText;
        segments[1] = highlightText;
        segments[2] = detailText;
        SpannableTextBinder.bind(context, textView, true, segments, null);
        try {
            // A failure to set gravity is ignored, and the dialog stays shown.
            textView.setGravity(8388611);
        } catch (Exception ex) {
        }

        if (window != null) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = -2;
            // Width is eight ninths of screen width after integer division, so 1080px gives 960.
            attributes.width = ScreenUtils.getScreenWidth(context) / 9 * 8;
            window.setAttributes(attributes);
        }

        contentView.findViewById(2131362894).setOnClickListener(v -> onConfirmClick(dialog, callback, v));

        // Cancel dismisses without calling callback.
        contentView.findViewById(2131363021).setOnClickListener(v -> onCancelClick(dialog, v));
    }
}
