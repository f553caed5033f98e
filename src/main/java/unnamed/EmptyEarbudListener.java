/*
 * Implements LifecycleListener with empty start, stop, info and error callbacks, so it can be
 * passed wherever none of these events needs a reaction.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

public class EmptyEarbudListener implements LifecycleListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onInfo(EarbudInfo earbudInfo, Object value, boolean bothEarbudsMustEmit) {

    }

    @Override
    public void onError(EarbudInfo earbudInfo, Reason reason) {

    }
}
