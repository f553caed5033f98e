/*
 * Publishes StateListener events under the EventType.IM category. Each send method hands notifyAll
 * a callback that calls the matching static dispatch method, which invokes one listener method on
 * each listener. Index, data and code arguments are captured by the callbacks and passed through
 * unchanged.
 */
package unnamed;

public class ListenerBroadcaster extends ThreadedPublisher<StateListener> {
    @Override
    public EventCategory getDispatcher() {
        return EventType.IM;
    }

    public void sendIndex(int index) {
        notifyAll(dispatcher -> dispatchIndex(index, dispatcher));
    }

    public static void dispatchIndex(int index, StateListener dispatcher) {
        dispatcher.onState(index);
    }

    public void sendStart() {
        notifyAll(ListenerBroadcaster::dispatchStart);
    }

    public static void dispatchStart(StateListener dispatcher) {
        dispatcher.onStart();
    }

    public void sendStop() {
        notifyAll(ListenerBroadcaster::dispatchStop);
    }

    public static void dispatchStop(StateListener dispatcher) {
        dispatcher.onStop();
    }

    public void sendData(int index, byte[] data) {
        notifyAll(dispatcher -> dispatchData(index, data, dispatcher));
    }

    public static void dispatchData(int index, byte[] data, StateListener dispatcher) {
        dispatcher.onData(index, data);
    }

    public void sendId(int code) {
        notifyAll(dispatcher -> dispatchId(code, dispatcher));
    }

    /**
     * The code is delivered through onError; StateListener has no separate id callback here.
     */
    public static void dispatchId(int code, StateListener dispatcher) {
        dispatcher.onError(code);
    }
}
