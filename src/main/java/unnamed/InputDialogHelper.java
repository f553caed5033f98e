/*
 * Shows a text-input dialog and hands the trimmed entry to a caller-supplied InputCallback.
 * Neither the back key nor an outside touch cancels it. It closes only through OK, which dismisses
 * and reports the input, or through Cancel, which dismisses without calling the callback.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入弹窗
 */
public class InputDialogHelper {


    public static void showInputDialog(Context context, String message, String hint, String forInput, InputCallback callback) {
        // With no callback the dialog is not shown at all.
        if (callback == null) {
            return;
        }
        @SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) View.inflate(context, com.sd.quantum.ble.R.layout.dialog_input, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        dialog.show();
        // Views are looked up through the dialog after show(), once its content has been created.
        EditText editText = dialog.findViewById(com.sd.quantum.ble.R.id.edtInput);
        editText.setHint(hint);
        // forInput pre-fills the field; the hint shows only while the field is empty.
        editText.setText(forInput);
        TextView textView = dialog.findViewById(com.sd.quantum.ble.R.id.tvTips);
        textView.setText(message);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Spans the full screen width, with the height wrapping the content.
        attributes.width = ScreenUtils.getScreenWidth(context);
        window.setAttributes(attributes);
        dialog.findViewById(com.sd.quantum.ble.R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Any failure reading the text falls back to an empty string, so the callback
                // always gets a non-null value; whitespace-only input becomes empty after the
                // trim.
                String input = "";
                try {
                    input = editText.getText().toString().trim();
                } catch (Exception ignored) {
                }
                if (TextUtils.isEmpty(input)) {
                    input = "";
                }
                callback.onInput(input);
            }
        });
        dialog.findViewById(com.sd.quantum.ble.R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Receives the trimmed text on OK and is not called on Cancel.
     */
    public interface InputCallback {
        void onInput(String value);
    }

}
