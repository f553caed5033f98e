/*
 * Shows two kinds of modal dialog. The first is a message dialog from a layout, whose confirm
 * button dismisses the dialog and then calls the listener, while its cancel button only dismisses.
 * The second is a list dialog that hands one of three channel names to a callback. The message
 * dialog cannot be cancelled by the back key or by touching outside, so the user must press one of
 * its two buttons. Its window is made transparent and centred, and after it is shown it is sized
 * to eight ninths of the screen width.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sd.quantum.ble.R;

/**
 * 弹出辅助类
 */
public class DialogHelper
{
    /**
     * 弹出以文字作为内容的弹窗
     *
     * @param message  内容
     * @param listener 接口
     */
    public static void showMessageDialog(Context context, String message, DialogHelper.ConfirmListener listener)
    {
        // With no listener nothing is shown, not even the message.
        if (listener == null)
        {
            return;
        }
        View view = View.inflate(context, R.layout.cpw_confirm_version, null);
        AlertDialog _AlertDialog = new AlertDialog.Builder(context).create();
        _AlertDialog.setView(view);
        _AlertDialog.setCancelable(false);
        _AlertDialog.setCanceledOnTouchOutside(false);

        Window _Window = _AlertDialog.getWindow();
        if (_Window != null)
        {
            // Colour 0 is fully transparent, so only the inflated layout's own background is
            // visible.
            _Window.setBackgroundDrawable(new ColorDrawable(0));
            _Window.setGravity(Gravity.CENTER);
        }
        _AlertDialog.show();

        TextView contentView = view.findViewById(R.id.message);
        contentView.setText(message);
        try
        {
            // Messages of 15 or more characters are aligned to the start. A null message throws
            // here, the exception is swallowed, and the layout's own gravity is kept.
            if (message.length() >= 15)
            {
                contentView.setGravity(Gravity.START);
            }
        }
        catch (Exception e)
        {
        }

        if (_Window != null)
        {
	        WindowManager.LayoutParams _LayoutParams = _Window.getAttributes();
	        _LayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        // The division happens before the multiplication in integer math: a 1080-pixel screen
	        // gives 1080 / 9 * 8 = 960.
	        _LayoutParams.width = ScreenUtils.getScreenWidth(context) / 9 * 8;
	        _Window.setAttributes(_LayoutParams);
        }

        // The dialog is dismissed before onConfirm runs, so the listener always sees it already
        // closed.
        view.findViewById(R.id.confirm_text).setOnClickListener(v -> DialogHelper.onConfirmClicked((_AlertDialog), listener, v));
        view.findViewById(R.id.cancelText).setOnClickListener(v -> DialogHelper.onCancelClicked(_AlertDialog, v));
    }

    public interface ConfirmListener
    {

        void onConfirm();
    }

    public static void onConfirmClicked(AlertDialog dialog, ConfirmListener listener, View view)
    {
        dialog.dismiss();
        listener.onConfirm();
    }

    public static void onCancelClicked(AlertDialog dialog, View view)
    {
        dialog.dismiss();
    }

    /** The version channel picked in the channel dialog: "stable", "beta" or "alpha". */
    public interface ChannelCallback {
        void onChannelSelected(String channel);
    }

    /** Lets the user pick the version channel (SettingsHelper.getVersionChannel) the app updates from. */
    public static void showChannelDialog(Context context, String title, ChannelCallback callback) {
        // The list index `which` selects from this array, so the callback receives exactly one of
        // these three strings.
        String[] channels = {"stable", "beta", "alpha"};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(channels, (dialog, which) -> callback.onChannelSelected(channels[which]))
                .show();
    }
}
