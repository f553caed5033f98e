/*
 * Sends one earbud information request through the earbud plugin, and the task ends as soon as it
 * is sent; the value arrives later through the subscribers.
 */
package unnamed;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * Asks the earbud feature for a piece of earbud information; the answer reaches the
 * LifecycleListener subscribers.
 */
public class EarbudInfoRequest extends BackgroundTask<Void, Void, Reason> {

    public final EarbudInfo info;

    public EarbudInfoRequest(EarbudInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void runUpdate(Context context) {
        EarbudPlugin earbud = EventBus.getQtilManager().getEarbud();
        // Without an earbud plugin there is no link, so the task fails with NOT_CONNECTED.
        if (earbud == null) {
            onFailure(Reason.NOT_CONNECTED);
            return;
        }
        earbud.fetchInfo(info);
        onSuccess(null);
    }

    @Override
    public void release() {
    }
}
