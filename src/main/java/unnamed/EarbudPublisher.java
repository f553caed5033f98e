/*
 * Passes the earbud plugin's events to every subscriber through ThreadedPublisher.notifyAll, and
 * each method wraps one listener call.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Earbud;

/**
 * Sends what the CIPHER_DISTRIBUTE plugin (EarbudController) learns to every EarbudListener.
 */
public class EarbudPublisher extends ThreadedPublisher<EarbudListener> {

    @Override
    public EventCategory getDispatcher() {
        // Subscribers of the CIPHER category receive these events.
        return EventType.CIPHER;
    }

    /**
     * The plugin started: nothing is known of the earbud yet.
     */
    public void initialize() {
        // The start reaches listeners as onDisconnected.
        notifyAll(EarbudListener::onDisconnected);
    }

    /** The answer to a sync (command 0x01). */
    public void updateEarbud(Earbud earbud) {
        notifyAll(listener -> listener.onEarbudChanged(earbud));
    }

    /** The device name and its password (command 0x40). */
    public void updateKeyValue(String key, String value) {
        notifyAll(listener -> listener.onValueChanged(key, value));
    }

    /** The battery level and the charging flag (command 0x45). */
    public void updateValues(int battery, int charging) {
        notifyAll(listener -> listener.onStatusChanged(battery, charging));
    }

    /** A command of the plugin failed; the text says why. */
    public void reportFailure(String message) {
        // The failure text goes out through onNameChanged.
        notifyAll(listener -> listener.onNameChanged(message));
    }
}
