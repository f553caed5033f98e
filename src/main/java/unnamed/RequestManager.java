/*
 * execute returns at once; runUpdate runs later on EventBus's task manager with the context given
 * here.
 */
package unnamed;

import android.content.Context;

/**
 * Runs the requests to the GAIA client on its worker threads.
 */
public class RequestManager {

    public void execute(Context context, BackgroundTask<?, ?, ?> request) {
        EventBus.getTaskManager().execute(() -> request.runUpdate(context));
    }
}
