/*
 * Runs as a background task: it finds the audio curation plugin, sends the matching read command
 * and reports success once the command is handed over. The value itself arrives later through
 * AcInfoListener, never as this task's result.
 */
package unnamed;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * Asks the audio curation feature for a piece of information; the answer reaches the
 * AcInfoListener subscribers. AC_FEATURE_STATE names its feature with an AncState.
 */
public class AcInfoRequest extends BackgroundTask<Void, Void, Reason> {

    public final ACInfo info;

    /**
     * Null for MODE and GAIN; for AC_FEATURE_STATE a null state makes the plugin read ANC.
     */
    public final AncState state;

    public AcInfoRequest(ACInfo info) {
        this(info, null);
    }

    public AcInfoRequest(ACInfo info, AncState state) {
        super(null);
        this.info = info;
        this.state = state;
    }

    @Override
    public void runUpdate(Context context) {
        AudioCurationPlugin plugin = EventBus.getQtilManager().getAudioCuration();
        // Without a plugin the task fails with NOT_CONNECTED and nothing is sent.
        if (plugin == null) {
            onFailure(Reason.NOT_CONNECTED);
            return;
        }
        plugin.fetchInfo(info, state);
        onSuccess(null);
    }

    @Override
    public void release() {
    }
}
