/*
 * Fixes the read to GAIN with no feature state, so the plugin sends its gain command and listeners
 * receive a GainState.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;

/**
 * Asks the audio curation feature for its current status: the leak-through gain.
 */
public class AcStatusRequest extends AcInfoRequest {

    public AcStatusRequest() {
        super(ACInfo.GAIN);
    }
}
