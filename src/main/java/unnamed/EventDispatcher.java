/*
 * Publishes events under the EventType.ZK_BUD category. notify wraps an id and payload in a lambda
 * for the inherited notifyAll, which hands callbacks to notifyListener for delivery.
 */
package unnamed;

public class EventDispatcher extends ThreadedPublisher<BudCallback> {

    public static void notifyListener(int eventId, Object eventObj, BudCallback callback) {
        callback.deliver(eventId, eventObj);
    }

    @Override
    public EventCategory getDispatcher() {
        return EventType.ZK_BUD;
    }

    public void notify(int eventId, Object eventObj) {
        notifyAll(callback -> notifyListener(eventId, eventObj, callback));
    }
}
