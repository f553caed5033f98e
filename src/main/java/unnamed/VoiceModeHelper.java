/*
 * Keeps one set of static views and the last reported mode. init binds a card's views and wires
 * taps on three of them to select; setMode stores a mode reported from elsewhere and refreshes on
 * the UI thread; refresh marks the matching view and enables the three tappable views only while
 * connected. select only sends the tapped effect, and the marked view changes only when a new mode
 * comes back through setMode.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.ble.R;
import com.sd.quantum.ble.gaia.data.VoiceType;

/**
 * The sound mode row of the earbud card: normal, noise reduction, ambient, and whether the voice
 * is encrypted. It shows the mode the earbuds report; on the QB-200 earbuds a tap switches it
 * (sound effect 0 normal, 1 noise reduction, 2 ambient). All state is static: one card at a time.
 */
public class VoiceModeHelper {

    public enum Mode {
        DISCONNECT,
        NORMAL,
        DENOISE,
        AMBIENT,
        ENCRYPT
    }

    /** The mode shown; null until the earbuds reported one. */
    public static VoiceType currentType;

    public static Activity activity;
    public static TextView normalView;
    public static TextView denoiseView;
    public static TextView ambientView;
    public static TextView encryptView;

    public static void init(Activity context, View root) {
        activity = context;
        normalView = root.findViewById(R.id.voice_mode_normal);
        denoiseView = root.findViewById(R.id.voice_mode_denoise);
        ambientView = root.findViewById(R.id.voice_mode_ambient);
        encryptView = root.findViewById(R.id.voice_mode_encrypt);
        // A root without the normal view gets no click wiring, and refresh then does nothing.
        if (normalView != null) {
            normalView.setOnClickListener(v -> select(0));
            denoiseView.setOnClickListener(v -> select(1));
            ambientView.setOnClickListener(v -> select(2));
        }
        refresh();
    }

    public static void setMode(Activity context, Mode mode) {
        // The Mode name must match a VoiceType constant, e.g. DENOISE maps to VoiceType.DENOISE.
        // currentType is stored even with a null context; the views then update only at the next
        // refresh or init.
        currentType = VoiceType.valueOf(mode.name());
        if (context != null) {
            context.runOnUiThread(VoiceModeHelper::refresh);
        }
    }

    /** Marks the view of the current mode; all are off while disconnected. */
    public static void refresh() {
        if (normalView == null) {
            return;
        }
        normalView.setSelected(currentType == VoiceType.NORMAL);
        denoiseView.setSelected(currentType == VoiceType.DENOISE);
        ambientView.setSelected(currentType == VoiceType.AMBIENT);
        encryptView.setSelected(currentType == VoiceType.ENCRYPT);
        // A null mode, meaning none reported yet, counts as disconnected. The encrypt view is only
        // marked, never disabled, so ENCRYPT marks it and leaves the other three enabled.
        boolean connected = currentType != null && currentType != VoiceType.DISCONNECT;
        normalView.setEnabled(connected);
        denoiseView.setEnabled(connected);
        ambientView.setEnabled(connected);
    }

    /** Asks the QB-200 earbuds for that sound effect; they answer with their new one (status 7). */
    public static void select(int effect) {
        EarbudController controller = EventBus.getQtilManager().getEarbudController();
        // A tap while disconnected, or before any mode was reported, shows a toast instead of
        // sending.
        if (controller == null || currentType == null || currentType == VoiceType.DISCONNECT) {
            ToastUtil.show(activity, StringResolver.getStringOrDefault(activity, 2131756448, "请先连接耳机"));
            return;
        }
        // Sends only when budGeneration holds 2; for any other generation the tap does nothing.
        if (ConnectionStatus.budGeneration.get() == 2) {
            controller.sendVoiceValue(effect);
        }
    }
}
