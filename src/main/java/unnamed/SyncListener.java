/*
 * A single callback that receives the Earbud described by the sync answer.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.Earbud;

/**
 * The earbud's answer to a sync (EarbudController command 0x01).
 */
public interface SyncListener {
    void onSync(Earbud earbud);
}
