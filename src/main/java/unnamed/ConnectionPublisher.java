/*
 * Fans link states and link errors out to every registered listener through the threaded publisher
 * base.
 */
package unnamed;

/**
 * Sends the state of the GAIA link to every ConnectionEventListener.
 */
public class ConnectionPublisher extends ThreadedPublisher<ConnectionEventListener> {

    @Override
    public EventCategory getDispatcher() {
        return EventType.CONNECTION;
    }

    public void publishState(DeviceLink link, ConnectionState state) {
        notifyAll(listener -> listener.onConnectionEvent(link, state));
    }

    public void publishError(DeviceLink link, LinkStatus status) {
        // Errors go to onConnectionStateChanged, while states go to onConnectionEvent.
        notifyAll(listener -> listener.onConnectionStateChanged(link, status));
    }
}
