/*
 * A listener for upgrade events that routes itself to EventType.UPGRADE by default and receives
 * progress, chunk-size changes, failures and earbud state changes.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;

public interface UpgradeProgressListener extends ThreadBoundTask {
    /**
     * The default lets implementers supply only the four callbacks, while keeping them in the
     * UPGRADE category.
     */
    @Override
    default EventCategory getTask() {
        return EventType.UPGRADE;
    }

    void onProgress(UpgradeProgress progress);
    
    void onChunkSizeChanged(ChunkSizeType type, int chunkSize);
    
    void onFailed(UpgradeFail fail);

    void onStateChanged(EarbudAction state, boolean inEarbud);
}
