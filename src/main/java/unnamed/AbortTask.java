/*
 * Stops the upgrade through UpdateHandler.abort and reports success at once, without waiting to
 * learn whether anything was running.
 */
package unnamed;

import android.content.Context;

/**
 * Stops the running upgrade, if any.
 */
public class AbortTask extends BackgroundTask<Void, Void, Void> {

    public AbortTask() {
        super(null);
    }

    @Override
    public void runUpdate(Context context) {
        UpdateHandler.abort();
        onSuccess(null);
    }

    @Override
    public void release() {
    }
}
