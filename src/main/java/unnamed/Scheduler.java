package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Scheduler {
    /**
     * Each call starts its own thread. The delay is in milliseconds, and zero or a negative delay
     * runs at once.
     */
    public static void scheduleDelayed(int delay, Runnable runnable) {
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        service.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        // the scheduled task still runs; the thread ends afterwards
        service.shutdown();
    }
    public static void scheduleDelayedLong(long delay, Runnable runnable) {
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        service.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        // the scheduled task still runs; the thread ends afterwards
        service.shutdown();
    }
}
