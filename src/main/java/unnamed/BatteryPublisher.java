/*
 * Publisher in the BATTERY category that hands each supported-batteries set or levels set to every
 * subscribed BatteryListener through notifyAll.
 */
package unnamed;

import java.util.Set;

/**
 * Sends what the BATTERY plugin learns to every BatteryListener.
 */
public class BatteryPublisher extends ThreadedPublisher<BatteryListener> {

    @Override
    public EventCategory getDispatcher() {
        return EventType.BATTERY;
    }

    public void publishSupported(Set<EarbudSide> batteries) {
        // The same set instance goes to every listener.
        notifyAll(listener -> listener.onSupportedBatteries(batteries));
    }

    public void publishLevels(Set<BatteryInfo> levels) {
        notifyAll(listener -> listener.onBatteryLevels(levels));
    }
}
