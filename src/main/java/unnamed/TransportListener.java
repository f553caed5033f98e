/*
 * Listener for transport events, bound to the TRANSPORT_INFORMATION category through getTask. Only
 * onError must be implemented; the size, timestamp and flow-control callbacks do nothing by
 * default.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.FlowControlInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SizeInfo;

public interface TransportListener extends ThreadBoundTask {

    @Override
    default EventCategory getTask() {
        return EventType.TRANSPORT_INFORMATION;
    }

    default void onSizeInfo(SizeInfo sizeInfo, int i) {
    }

    void onError(Object obj, Reason reason);

    default void onTimestamp(long j) {
    }

    default void onFlowControl(FlowControlInfo flowControlInfo, boolean z) {
    }
}
