/*
 * Listener for the device's feature list: getTask fixes it to the FEATURES category so feature
 * events are routed here, and the three methods report a list failure, a single feature's failure
 * or its version.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * Receives the features found on the device (FEATURES category): the version of each, or why one
 * cannot be used, or why the list could not be read.
 */
public interface FeatureCallback extends ThreadBoundTask {

    @Override
    default EventCategory getTask() {
        return EventType.FEATURES;
    }

    void onReason(Reason reason);

    void onStateReason(ChannelType feature, Reason reason);

    void onStateValue(ChannelType feature, int version);
}
