/*
 * Listener for battery events. Its default getTask routes it to the BATTERY category, and it
 * receives the set of supported batteries, then the sets of levels.
 */
package unnamed;

import java.util.Set;

/**
 * Receives the batteries of the device (BATTERY category): which it has, then their levels once a
 * BatteryChangeEvent asked for them.
 */
public interface BatteryListener extends ThreadBoundTask {

    @Override
    default EventCategory getTask() {
        return EventType.BATTERY;
    }

    void onSupportedBatteries(Set<EarbudSide> batteries);

    void onBatteryLevels(Set<BatteryInfo> levels);
}
