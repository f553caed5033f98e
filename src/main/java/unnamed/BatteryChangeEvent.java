/*
 * A background task that asks the BATTERY plugin for the levels of the given batteries. It fails
 * with NOT_CONNECTED when no plugin is present. The levels themselves arrive later through
 * BatteryListener, not through this task.
 */
package unnamed;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

import java.util.Set;

/**
 * Asks the battery feature for the levels of some batteries; they reach the BatteryListener
 * subscribers.
 */
public class BatteryChangeEvent extends BackgroundTask<Void, Void, Reason> {

    public final Set<EarbudSide> batteries;

    public BatteryChangeEvent(Set<EarbudSide> batteries) {
        // There is no callback, so onSuccess and onFailure only lead to release.
        super(null);
        this.batteries = batteries;
    }

    @Override
    public void runUpdate(Context context) {
        BatteryPlugin plugin = EventBus.getQtilManager().getBattery();
        if (plugin == null) {
            onFailure(Reason.NOT_CONNECTED);
            return;
        }
        plugin.fetchLevels(batteries);
        // Success here means the request was sent; the answer comes later through the publisher.
        onSuccess(null);
    }

    @Override
    public void release() {
    }
}
