/*
 * Shows a plain list dialog: the first two labels come from resources, and the third is chosen by
 * the English check.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.sd.quantum.ble.R;

/**
 * The add-file menu: 1 images, 2 videos, 3 other files.
 */
public class MenuDialog {

    public interface Listener {
        void onMenuSelected(int actionId);
    }

    public static void show(Context context, Listener listener) {
        String[] items = {context.getString(R.string.label_image), context.getString(R.string.label_video),
                LocaleUtils.isEnglish(context) ? "File" : "文件"};
        // which counts from 0, so adding 1 maps each tap to its action id: tapping the third entry
        // gives 3.
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> listener.onMenuSelected(which + 1))
                .show();
    }
}
