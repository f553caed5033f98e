/*
 * Background task that asks the QTIL manager's update handler to start an upgrade with the given
 * options and reports the outcome through its task callback.
 */
package unnamed;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions;

public class UpdateTask extends BackgroundTask<Void, Void, Void> {

    /**
     * the update options
     */
    public final UpdateOptions updateOptions;

    /**
     * Constructor.
     *
     * @param updateOptions the update options.
     * @param taskCallback  the task callback.
     */
    public UpdateTask(UpdateOptions updateOptions,
                      TaskCallback<Void, Void, Void> taskCallback) {
        super(taskCallback);
        this.updateOptions = updateOptions;
    }

    @Override
    public void runUpdate(Context context) {
        final UpdateHandler updateHandler = EventBus.getQtilManager().getUpdateHandler();
        if (null != updateHandler) {
            updateHandler.startUpdate(context, updateOptions);
            // Success is reported as soon as startUpdate returns, with no result value. A missing
            // handler reports failure instead.
            onSuccess(null);
        }else{
            onFailure( null);
        }
    }

    @Override
    public void release() {
        // nothing to do
    }
}
