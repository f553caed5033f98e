/*
 * Launches the device search when no earbuds are connected. Otherwise it shows an input dialog
 * prefilled with the current name and sends a changed name to the EarbudController.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.sd.quantum.ble.activity.V5SearchDeviceActivity;

/**
 * The earbud card's title: without earbuds it opens the search; with them it renames the earbuds
 * (CIPHER_DISTRIBUTE 0x10, the earbuds restart with the new name). The listener hears the
 * earbud's answer: 1 with its text when the name was taken, another code with the reason.
 */
public class FilterHelper {

    public static void showFilterMenu(Activity activity, boolean connected, String name, ResultListener listener) {
        if (!connected) {
            activity.startActivity(new Intent(activity, V5SearchDeviceActivity.class));
            return;
        }
        InputDialogHelper.showInputDialog(activity, "修改耳机名称",
                name, name, input -> {
                    // Trimmed, with null treated as empty.
                    String newName = input == null ? "" : input.trim();
                    EarbudController controller = EventBus.getQtilManager().getEarbudController();
                    // A blank or unchanged name is dropped silently, without calling the listener.
                    if (newName.isEmpty() || newName.equals(name)) {
                        return;
                    }
                    if (controller == null) {
                        // A link lost while the dialog was open is reported as code 0.
                        listener.onResult(0, AppConstants.notConnectedText);
                        return;
                    }
                    // The listener is set before the text is sent, so the earbud's answer reaches
                    // it.
                    controller.setBatteryListener(listener);
                    controller.sendPaddedText(newName);
                });
    }
}
