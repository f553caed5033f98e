/*
 * Keeps the activity and status view from init in static fields and writes the cipher text into
 * that view. setStatus and update pick the text from LocalCipherStore. show posts it to the UI
 * thread, so either can be called from any thread; before init, nothing is shown.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;

/**
 * The encryption line of the earbud card: which cipher the earbuds use (default key, a seed, a
 * meeting key), or that none is connected (status -1).
 */
public class StatusHelper {

    public static Activity activity;
    public static TextView statusText;

    public static void init(Activity context, View root) {
        activity = context;
        statusText = root.findViewById(R.id.earbud_cipher_status);
    }

    /** -1: no earbuds; any other value: reads the cipher the earbuds reported. */
    public static void setStatus(Activity context, int status) {
        if (status == -1) {
            show(AppConstants.NOT_CONNECTED_TEXT);
        } else {
            update();
        }
    }

    /**
     * Shows the cipher in use ("未知" until MeetingCipherSync has read it, a moment after the
     * earbuds connect).
     */
    public static void update() {
        // When forWhat is "4", keyInfo.message is shown, or the fixed label when that message is
        // null or empty; any other value shows seedName.
        if ("4".equals(LocalCipherStore.forWhat)) {
            String group = LocalCipherStore.keyInfo.message;
            show(group == null || group.isEmpty() ? "会议密钥" : group);
        } else {
            show(LocalCipherStore.seedName);
        }
    }

    private static void show(String text) {
        // Both fields must have been set by init; otherwise the text is dropped without notice.
        if (activity != null && statusText != null) {
            activity.runOnUiThread(() -> statusText.setText(text));
        }
    }
}
