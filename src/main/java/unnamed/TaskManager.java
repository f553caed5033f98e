/*
 * Bundles three ways to run work: a thread pool for background tasks, MainThreadExecutor for the
 * main thread, and TaskScheduler for delayed tasks addressed by a long handle. The public methods
 * only forward to these, several of them under two names, so either name behaves the same.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskManager {

	/**
	 * Unbounded queue: once 2 threads are busy, tasks wait here. ThreadPoolExecutor only adds
	 * threads past core when the queue refuses a task.
	 */
	public final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
	public final MainThreadExecutor mainExecutor = new MainThreadExecutor();
	/**
	 * Threads come from PriorityThreadFactory; the 60-second keep-alive applies only to threads
	 * above the two core ones.
	 */
	public final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
			2, // core 保持核心线程数，避免线程重复开销
			4, // max 最多开几个线程
			60L, // 线程保持时间，超过 60 秒还没任务就销毁
			TimeUnit.SECONDS,
			queue,
			new PriorityThreadFactory()
	);
	/**
	 * Owns the delayed tasks; the handle returned by scheduleDelayed is what delayFor and waitFor
	 * cancel.
	 */
	public final TaskScheduler timer = new TaskScheduler();

	/**
	 * Cancels the task scheduled under this handle; waitFor does the same and does not block.
	 */
	public final void delayFor(long handle) {
		timer.cancel(handle);
	}

	public void waitFor(long handle) {
		delayFor(handle);
	}

	/**
	 * Keep the returned handle to cancel the task later.
	 */
	public final long scheduleDelayed(Runnable runnable, long delay) {
		return timer.schedule(runnable, delay);
	}

	public final void execute(Runnable runnable) {
		// With both core threads busy, the task waits in the unbounded queue instead of being
		// rejected.
		threadPool.execute(runnable);
	}

	public final void postToMain(Runnable runnable) {
		mainExecutor.post(runnable);
	}

	/**
	 * Runs the task on the worker threads.
	 */
	public final void postToBackground(Runnable runnable) {
		execute(runnable);
	}

	/**
	 * submit, postToMainThread and postDelayed forward to execute, postToMain and scheduleDelayed.
	 */
	public void submit(Runnable runnable) {
		execute(runnable);
	}

	public void postToMainThread(Runnable runnable) {
		postToMain(runnable);
	}

	public long postDelayed(Runnable runnable, long delay) {
		return scheduleDelayed(runnable, delay);
	}
}
