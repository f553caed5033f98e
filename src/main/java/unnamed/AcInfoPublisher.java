/*
 * Wraps each value or error from AudioCurationPlugin in one call and hands it to notifyAll, which
 * reaches every registered AcInfoListener; getDispatcher returns the same category those listeners
 * return.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * Sends what the AUDIO_CURATION plugin learns to every AcInfoListener.
 */
public class AcInfoPublisher extends ThreadedPublisher<AcInfoListener> {

    @Override
    public EventCategory getDispatcher() {
        return EventType.AUDIO_CURATION;
    }

    public void publishInfo(ACInfo info, Object value) {
        // Every listener receives the same value object, an AncState, ModeState or GainState built
        // once by the plugin.
        notifyAll(listener -> listener.onAcInfo(info, value));
    }

    public void publishError(ACInfo info, Reason reason) {
        notifyAll(listener -> listener.onAcInfoError(info, reason));
    }
}
