/*
 * Runs jobs after a delay and lets callers cancel them by the id that schedule returns. Each job
 * is wrapped in a ScheduledTask. The task is entered in pendingTasks before the executor gets it
 * and removes itself when it fires. When it fires, the job is handed to EventBus's task manager
 * rather than run on a scheduler thread. Cancelling removes the entry and turns the task into a
 * no-op.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskScheduler {

    // Pending task collection (taskId -> Task)
    public final ConcurrentHashMap<Long, ScheduledTask> pendingTasks;

    // Thread pool for scheduling tasks
    public final ScheduledExecutorService scheduler;

    // Task id generator
    public final IdGenerator idGenerator;


    public TaskScheduler() {
        // Two threads only time the delays; the jobs themselves execute elsewhere.
        this.scheduler = Executors.newScheduledThreadPool(2);
        this.pendingTasks = new ConcurrentHashMap<>();
        this.idGenerator = new IdGenerator();
    }

    public void cancel(long taskId) {
        ScheduledTask task = this.pendingTasks.remove(taskId);

        if (task != null) {
            task.cancel();
        }

    }

    public long schedule(Runnable job, long milliseconds) {
        final long taskId = idGenerator.nextId();
        final ScheduledTask task = new ScheduledTask(job, taskId);

        // The entry is added before scheduling, so even a zero delay cannot fire before the entry
        // exists to be removed.
        this.pendingTasks.put(taskId, task);
        this.scheduler.schedule(task, milliseconds, TimeUnit.MILLISECONDS);

        return taskId;
    }

    public class ScheduledTask implements Runnable {

        public final WeakReference<ConcurrentHashMap<Long, ScheduledTask>> tasksRef;

        public final AtomicBoolean active;

        public final Runnable task;
        public final long taskId;

        public ScheduledTask(Runnable job, long taskId) {
            this.active = new AtomicBoolean(true);
            this.tasksRef = new WeakReference<>(pendingTasks);
            this.task = job;
            this.taskId = taskId;
        }

        /**
         * The task stays queued in the executor; when its delay expires, run sees the flag is
         * false and does nothing.
         */
        public void cancel(){
            this.active.set(false);
        }

        @Override
        public void run() {
            if (this.active.get()) {
                ConcurrentHashMap<Long, ScheduledTask> tasks = this.tasksRef.get();

                if (tasks != null) {
                    // The entry is removed before the job is handed off, so a later cancel with
                    // this id finds nothing and has no effect.
                    tasks.remove(this.taskId);
                }

                EventBus.getTaskManager().execute(this.task);
            }
        }
    }

}
