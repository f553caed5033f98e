/*
 * Thread helpers for Android: a pool that holds at most one worker, which runs at a given process
 * priority and ends after an idle wait; a way to run a Callable on an executor and receive its
 * result on the main thread; and a blocking submit with a millisecond timeout. NamedThreadFactory
 * creates PriorityThread workers that set their priority once they start running. CallbackTask
 * runs the Callable and posts the result to a Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

public class ThreadUtils {

    /**
     * 新建优先级线程池
     * + 最多一个线程
     * + 空闲超时后回收线程
     */
    public static ThreadPoolExecutor newPriorityThreadPool(String threadName, int priority, int waitTimeMilliSecond) {
        // 理论上也只有 一个线程用
        NamedThreadFactory factory = new NamedThreadFactory(threadName, priority);
        // Core size 0, maximum 1 and an unbounded deque mean the pool never grows past one thread;
        // extra tasks wait in the queue and run in the order they were submitted.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, waitTimeMilliSecond, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>(), factory);
        // allowCoreThreadTimeOut(true) throws IllegalArgumentException when the keep-alive is not
        // positive, so waitTimeMilliSecond must be at least 1.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * The callable runs on the executor; the result is delivered on the main thread.
     */
    public static <T> void executeWithCallback(Executor executor, Callable<T> callable, Consumer<T> callback) {
        // The handler is bound to the main looper, so the callback runs on the UI thread whichever
        // thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new CallbackTask<>(handler, callable, callback));
    }

    public static <T> T submitWithTimeout(ExecutorService executor, Callable<T> callable, int timeout) throws InterruptedException {
        Future<T> result = executor.submit(callable);
        try {
            return result.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (TimeoutException e) {
            // A timeout is rethrown as InterruptedException("timeout"), so its type alone does not
            // tell it apart from a real interrupt; task exceptions arrive wrapped in
            // RuntimeException. The task is not cancelled here and may keep running.
            throw new InterruptedException("timeout");
        }
    }

    public static class NamedThreadFactory implements ThreadFactory {
        public int priority;
        public String threadName;

        public NamedThreadFactory(String name, int priority) {
            this.threadName = name;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new PriorityThread(r, threadName, priority);
        }

        public static class PriorityThread extends Thread {
            public final int priority;

            public PriorityThread(Runnable r, String threadName, int priority) {
                super(r, threadName);
                this.priority = priority;
            }

            @Override
            public void run() {
                // The priority is set inside run, on the new thread itself, because the
                // one-argument Process.setThreadPriority changes the calling thread.
                Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

    public static class CallbackTask<T> implements Runnable {
        public Callable<T> callable;
        public Consumer<T> callback;
        public Handler handler;

        public CallbackTask(Handler handler, Callable<T> callable, Consumer<T> callback) {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Starts as null, so a thrown exception leaves null for the callback; a callback
            // therefore sees the same null for a failure and for a genuine null result.
            T value = null;
            try {
                value = callable.call();
            } catch (Exception e) {
                // 出错时回调 null
            }
            final Consumer<T> cb = callback;
            final T cv = value;
            // The result is posted rather than delivered directly, so the callback runs on the
            // handler's thread once call has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.accept(cv);
                }
            });
        }
    }

}
