/*
 * Shows a centred text-input dialog with a title, hint and starting text that cannot be cancelled.
 * It reports the trimmed entry through InputCallback when the confirming view is clicked, and the
 * other view only closes it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputDialog {

    /**
     * Returns without showing anything when callback is null.
     */
    public static void showInputDialog(final Context context, String title, String hint, String rawText, final InputCallback callback) {
        if (null == callback) {
            return;
        }

        final LinearLayout layout = (LinearLayout) View.inflate(context,
                2131558653, null);
        // 使用Builder创建Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        dialog.setView(layout);
        // Back presses and outside touches do not close it; the two click handlers below dismiss
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // Gives the window a fully transparent background, so that only the inflated layout is
        // drawn.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setGravity(android.view.Gravity.CENTER);
        // The views are looked up only after show(), once the dialog's content has been created
        // from the view set above.
        dialog.show();

        final EditText editText = (EditText) dialog.findViewById(2131361983);
        editText.setHint(hint);
        editText.setText(rawText);

        TextView titleView = (TextView) dialog.findViewById(2131363012);
        titleView.setText(title);

        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width comes from ScreenUtils.getDialogWidth; e.g. a screen 1080 pixels wide gives
        // 1080 / 9 * 8 = 960.
        params.width = ScreenUtils.getDialogWidth(context);
        window.setAttributes(params);

        dialog.findViewById(2131362802).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The callback always gets a non-null string: empty when the field is empty or
                // blank, or when reading it fails.
                String text = "";
                try {
                    text = editText.getText().toString().trim();
                } catch (Exception ignored) {

                }

                if (TextUtils.isEmpty(text)) {
                    text = "";
                }
                callback.onInput(text);
            }
        });

        dialog.findViewById(2131362791).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public interface InputCallback {
        void onInput(String text);
    }
}
