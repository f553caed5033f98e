/*
 * Each post queues the runnable on a main-looper Handler, so it runs later on the main thread, in
 * posting order.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main looper.
 */
public class MainThreadExecutor {

    public final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
