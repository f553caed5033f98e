/*
 * Publishes feature events under the FEATURES category through the inherited publisher. Each send
 * method hands notifyAll a lambda that receives one callback. The static notify helpers pass the
 * reason, channel and state to the matching FeatureCallback method unchanged.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

public class FeatureNotifier extends ThreadedPublisher<FeatureCallback> {

    public void sendReason(final Reason reason) {
        notifyAll(callback -> notifyReason(reason, callback));
    }

    public void sendStateReason(final ChannelType connection, final Reason reason) {
        notifyAll(callback -> notifyStateReason(connection,reason, callback));
    }

    public void sendStateValue(final ChannelType connection, final int state) {
        notifyAll(callback -> notifyStateValue(connection,state, callback));
    }

    @Override
    public EventCategory getDispatcher() {
        // Category that this publisher's events are dispatched under.
        return EventType.FEATURES;
    }

    public static void notifyReason(Reason reason, FeatureCallback callback){
        callback.onReason(reason);
    }

    public static void notifyStateReason(ChannelType connection, Reason reason, FeatureCallback callback){
        callback.onStateReason(connection,reason);
    }

    public static void notifyStateValue(ChannelType connection, int state, FeatureCallback callback){
        callback.onStateValue(connection,state);
    }
}
