/*
 * init must run first with the card's root view, because the setters write only to the views it
 * finds and skip silently while those are null. refresh and onBoxFirmware post their work to the
 * UI thread, so they may be called from any thread. Both read V5BudsStateController's state and
 * AppConfig.connectedEarbud at the moment the posted task runs, not at the moment of the call.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qualcomm.qti.gaiaclient.core.data.Earbud;
import com.sd.quantum.ble.R;

/**
 * The earbuds line of the earbud card: the main earbud and whether the second one is online (the
 * earbuds' sync answer), and the case once its info arrived. All state is static: one card at a
 * time.
 */
public class BudsHelper {

    /**
     * Set only by init, and used by onBoxFirmware to reach the UI thread.
     */
    public static Activity activity;
    public static TextView primaryText;
    public static TextView secondaryText;

    public static void init(Activity context, View root) {
        activity = context;
        primaryText = root.findViewById(R.id.primary_bud_state);
        secondaryText = root.findViewById(R.id.secondary_bud_state);
    }

    /** Shows the state of the connected earbuds again (after a connect, a resume). */
    public static void refresh(Activity context) {
        if (context == null) {
            return;
        }
        context.runOnUiThread(() -> {
            V5BudsStateController.updateAncStatus();
            boolean connected = V5BudsStateController.connected;
            Earbud earbud = AppConfig.connectedEarbud;
            // The second earbud counts as online only when connected and the sync answer's
            // assistant flag is exactly 1; a null earbud counts as offline.
            boolean secondOnline = connected && earbud != null && earbud.getAssistant_ear_online() == 1;
            // When disconnected, both lines get empty text and are unselected, so the card shows
            // nothing for the buds.
            setPrimaryState(connected, connected ? "主耳已连接" : "");
            setSecondaryState(secondOnline, connected ? (secondOnline ? "副耳在线" : "副耳离线") : "");
        });
    }

    /** The case info arrived (QB-200): the card shows the case. */
    public static void onBoxFirmware() {
        // Copied to a local so the null check and the posted lambda use the same activity, even if
        // init replaces the field meanwhile.
        Activity current = activity;
        if (current != null) {
            current.runOnUiThread(() -> V5BudsStateController.setConnected(current, V5BudsStateController.connected));
        }
    }

    public static void setPrimaryState(boolean online, String text) {
        if (primaryText != null) {
            // The selected flag carries online or offline for the view's styling, separately from
            // the text.
            primaryText.setSelected(online);
            primaryText.setText(text);
        }
    }

    public static void setSecondaryState(boolean online, String text) {
        if (secondaryText != null) {
            secondaryText.setSelected(online);
            secondaryText.setText(text);
        }
    }
}
