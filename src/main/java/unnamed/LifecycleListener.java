/*
 * Ties the earbud callbacks to the event system: the default getTask places every implementation
 * in the EARBUD category, so implementers need not override it. onStart and onStop carry no data;
 * onInfo and onError name the EarbudInfo they concern.
 */
package unnamed;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;

/**
 * Receives the earbud events (EARBUD category, see EarbudDispatcher): onStart once the earbuds are
 * connected and ready, onStop when they are gone, and the values of the earbud information or why
 * they could not be read. EmptyEarbudListener implements every method empty.
 */
public interface LifecycleListener extends ThreadBoundTask {

    @Override
    default EventCategory getTask() {
        return EventType.EARBUD;
    }

    void onStart();

    void onStop();

    /**
     * @param bothEarbudsMustEmit whether the value comes from one earbud only and the other one
     *                            sends its own.
     */
    void onInfo(EarbudInfo info, Object value, boolean bothEarbudsMustEmit);

    void onError(EarbudInfo info, Reason reason);
}
