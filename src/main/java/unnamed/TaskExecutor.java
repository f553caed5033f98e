/*
 * A lazily created, process-wide executor that forwards main-thread posting, main-thread checks
 * and disk-IO work to a replaceable delegate, which starts as a DefaultExecutor. getInstance uses
 * double-checked locking on a volatile field so that at most one instance is built.
 */
package unnamed;

import java.util.concurrent.Executor;

public class TaskExecutor extends ThreadExecutorBase {

    public static volatile TaskExecutor INSTANCE;
    /**
     * All three overridden operations go through this field; defaultDelegate keeps the initial
     * executor.
     */
    public ThreadExecutorBase delegate;
    public ThreadExecutorBase defaultDelegate;


    public TaskExecutor() {
        this.delegate = defaultDelegate = new DefaultExecutor();
    }

    // 这两个执行器创建后未被保存
    static {
        new Executor() {
            @Override
            public void execute(Runnable command) {
                // getInstance is called inside execute, so the singleton is not created until a
                // task actually runs.
                getInstance().executeOnDiskIO(command);
            }
        };
        new Executor() {
            @Override
            public void execute(Runnable command) {
                getInstance().postToMainThread(command);
            }
        };
    }

    public static TaskExecutor getInstance() {

        //双重校验锁 单例模式
        if (INSTANCE == null) { // 这层判断没有就会每次都进入同步代码块，会耗时
            synchronized (TaskExecutor.class) { // 可以使用TaskExecutor.class对象同步代码
                if (INSTANCE == null) { // 这层判断没有的话会重复创建实例
                    INSTANCE = new TaskExecutor();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void postToMainThread(Runnable command) {
        delegate.postToMainThread(command);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    @Override
    public void executeOnDiskIO(Runnable command) {
        delegate.executeOnDiskIO(command);
    }
}
