package unnamed;

import android.content.Context;

/**
 * Fills the key storage of a new earbud (cipher state 0) from the key server, the flow that
 * V3CardFillActivity runs step by step. Its progress goes to the listener as (code, text,
 * percent, stop): 9 progress, 10 done, 11 and 12 tips, any other code with stop an error.
 * <p>
 * The fill needs the earbud's fill commands (init, public key, fill info, key packets), which the
 * earbud controller of this build does not implement yet, so the fill stops at once with that
 * reason and the earbud keeps its state.
 */
public class FillManager {

    public interface FillListener {
        void onProgress(int code, String message, float progress, boolean stop);
    }

    public static void startFill(Context context, FillListener listener) {
        EarbudController controller = EventBus.getQtilManager().getEarbudController();
        if (controller == null) {
            listener.onProgress(0, AppConstants.notConnectedText, 0, true);
            return;
        }
        listener.onProgress(0, "耳机密钥未充注，请使用充注工具完成充注", 0, true);
    }
}
