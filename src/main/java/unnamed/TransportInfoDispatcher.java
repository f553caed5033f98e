/*
 * Publishes transport events to TransportListener instances through the base class's notifyAll.
 * Each dispatch method builds a lambda around a static notify method that calls one listener
 * callback. dispatchInfo first turns a ConfigParam into the info object it passes to onError.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.FlowControlInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SizeInfo;

/**
 *TransportInfoDispatcher 维护 TransportListener 事件通知的具体实现
 *
 */
public class TransportInfoDispatcher extends ThreadedPublisher<TransportListener> {

    @Override
    public EventCategory getDispatcher() {
        return EventType.TRANSPORT_INFORMATION;
    }

    public void dispatchInfo(ConfigParam configParam, Reason reason) {
         // Starts as a plain Object, which is what listeners receive for any ConfigParam not named
         // below. PROTOCOL_VERSION yields null, the size parameters a SizeInfo and the
         // flow-control parameters a FlowControlInfo, each from valueOf.
         Object err = new Object();
        switch (configParam) {
            case PROTOCOL_VERSION:
                err= null;
                break;

            case MAX_TX_PACKET_SIZE:
            case OPTIMUM_TX_PACKET_SIZE:
            case MAX_RX_PACKET_SIZE:
            case OPTIMUM_RX_PACKET_SIZE:
                err= SizeInfo.valueOf(configParam);
                break;

            case TX_FLOW_CONTROL:
            case RX_FLOW_CONTROL:
                err = FlowControlInfo.valueOf(configParam);
                break;
        }

         // The lambda needs an effectively final variable, so err is copied once its value is
         // settled.
         Object finalErr = err;
         notifyAll(registry -> notifyInfo(finalErr, reason, registry));
    }

    public static void notifyInfo(Object info, Reason reason, TransportListener listener) {
        listener.onError(info, reason);
    }

    public void dispatchFlowControl(FlowControlInfo flowControl, boolean isWriting) {
        notifyAll(registry -> notifyFlowControl(flowControl, isWriting, registry));
    }

    public static void notifyFlowControl(FlowControlInfo flowControl, boolean isWriting, TransportListener listener) {
        listener.onFlowControl(flowControl, isWriting);
    }

    public void dispatchValue(long value) {
        notifyAll(registry -> notifyValue(value, registry));
    }

    public static void notifyValue(long value, TransportListener listener) {
        listener.onTimestamp(value);
    }

    public void dispatchSize(SizeInfo sizeInfo, int feature) {
        notifyAll(registry -> notifySize(sizeInfo, feature, registry));
    }

    public static void notifySize(SizeInfo sizeInfo, int feature, TransportListener listener) {
        listener.onSizeInfo(sizeInfo, feature);
    }
}
