package unnamed;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;

/**
 * Sends each upgrade event to every listener registered in the base registry.
 */
public class UpgradeEventDispatcher extends ThreadedPublisher<UpgradeProgressListener> {
    public void sendChunkSize(ChunkSizeType chunkSizeType, int chunkSize) {
        // Each send captures the event values in a lambda, and notifyAll applies it to every
        // listener.
        notifyAll(l -> notifyChunkSize(chunkSizeType, chunkSize, l));
    }

    public void sendUpgradeFail( UpgradeFail upgradeFail) {
        notifyAll(l -> notifyUpgradeFail( upgradeFail, l));
    }

    public void sendUpgradeProgress( UpgradeProgress upgradeProgress) {
        notifyAll(l -> notifyUpgradeProgress( upgradeProgress, l));
    }

    @Override
    public EventCategory getDispatcher() {
        // Tags all events from this dispatcher with the UPGRADE category.
        return EventType.UPGRADE;
    }

    /**
     * Sends an event when the state of the action changes
     *
     * @param action the EarbudAction concerned for the event
     * @param state  boolean state for the action
     */
    public void sendEarbudAction(EarbudAction action, boolean state) {
        notifyAll(l -> notifyEarbudAction(action, state, l));
    }
    /**
     * Sends the action state
     */
    public static void notifyEarbudAction(EarbudAction action, boolean state, UpgradeProgressListener listener) {
        // The static helpers take the listener last, so the send methods can pass them to
        // notifyAll as one-line lambdas.
        listener.onStateChanged(action, state);
    }
    /**
     * Sends the Chunk size event
     */
    public static void notifyChunkSize(ChunkSizeType chunkSizeType, int chunkSize, UpgradeProgressListener listener) {
        listener.onChunkSizeChanged(chunkSizeType, chunkSize);
    }
    /**
     * Sends event when the upgrade has failed
     */
    public static void notifyUpgradeFail( UpgradeFail upgradeFail, UpgradeProgressListener listener) {
        listener.onFailed(upgradeFail);
    }
    /**
     * Sends event when the upgrade progress
     */
    public static void notifyUpgradeProgress( UpgradeProgress upgradeProgress, UpgradeProgressListener listener) {
        listener.onProgress(upgradeProgress);
    }
}
