/*
 * Shows a centered modal message with a single confirm view; nothing is shown when listener is
 * null. Back presses and outside touches do not close it, so the confirm click is the way shown
 * here to dismiss it. onConfirm runs after that click.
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static void showMessage(Context context, String msg, final OnConfirmListener listener) {
        if (listener == null) {
            return;
        }
        LinearLayout contentView = (LinearLayout) View.inflate(context, R.layout.layout_message_dialog_view, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        dialog.show();

        // Views are looked up after show because the dialog's content is set up only then.
        TextView txtMessage = dialog.findViewById(R.id.txt_msg_info);
        txtMessage.setText(msg);

        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidth = ScreenUtils.getScreenWidth(context);
        params.height =LinearLayout.LayoutParams.WRAP_CONTENT;
        // Division happens first: a 1000px screen gives 111 * 8 = 888, not 888.9.
        params.width = screenWidth / 9 * 8;
        window.setAttributes(params);

        View txtConfirm = dialog.findViewById(R.id.tv_confirm_filed);
        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal precedes the callback, so onConfirm runs with the dialog already
                // closing.
                dialog.dismiss();
                listener.onConfirm();
            }
        });
    }
}
