package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * 自定义线程工厂，为每个新创建的线程设置名称。
 * 实现了ThreadFactory接口，以便于Executor框架使用。
 */
public class PriorityThreadFactory implements ThreadFactory {

   // 用于记录线程的总数，以便于为新线程生成唯一标识。
   public int threadCount = 0;

   /**
    * 执行给定的任务。
    * 执行前将当前线程的优先级调高一级。
    * @param r 需要执行的任务。
    */
   public static void runWithPriority(final Runnable r) {
      // 尝试提高当前线程的优先级，但忽略可能的异常
      try {
         // Runs on the thread executing the task. Failures are ignored, so the task still runs at
         // normal priority.
         android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
      } catch (Throwable ignored) {
      }
      // Runs on the calling thread; no thread is created here.
      r.run();
   }

   /**
    * 创建一个新的线程实例来运行提供的任务。
    *
    * @param r 需要在新线程上执行的任务。
    * @return 一个新创建的线程实例。
    */
   @Override
   public Thread newThread(Runnable r) {
      // 包装提供的任务以便于设置线程优先级
      final Runnable toRun = () -> runWithPriority(r);
      // 递增线程计数器
      threadCount++;
      // 创建并返回一个新的线程实例
      return new Thread(toRun, "GaiaClient-" + threadCount);
   }
}
