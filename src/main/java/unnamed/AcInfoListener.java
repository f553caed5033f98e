/*
 * Listeners of this type are bound to the AUDIO_CURATION category, so AcInfoPublisher, which
 * dispatches that same category, delivers onAcInfo for values and onAcInfoError for failed reads.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * Receives the audio curation information (AUDIO_CURATION category): AC_FEATURE_STATE gives an
 * AncState, MODE a ModeState, GAIN a GainState.
 */
public interface AcInfoListener extends ThreadBoundTask {

    @Override
    default EventCategory getTask() {
        return EventType.AUDIO_CURATION;
    }

    void onAcInfo(ACInfo info, Object value);

    void onAcInfoError(ACInfo info, Reason reason);
}
