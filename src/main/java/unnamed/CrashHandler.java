/*
 * A process-wide uncaught-exception handler, held as a lazily created singleton. init saves the
 * current default handler and installs this one. For a non-null throwable it logs through
 * LogHelper, then killProcess flushes CrashReporter and ends the process. The saved handler is
 * consulted only when handleException returns false, which happens only for a null throwable.
 */
package unnamed;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static CrashHandler crashHandler;

    public Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;


    public static CrashHandler getInstance() {
        // Locking on the class ensures concurrent first calls create a single instance.
        synchronized (CrashHandler.class) {
            if (null == crashHandler) {
                crashHandler = new CrashHandler();
            }
            return crashHandler;
        }
    }

    /**
     * Each step has its own try, so a failed flush or kill does not stop the later steps;
     * System.exit is the last fallback.
     */
    public final void killProcess() {
        try {
            CrashReporter.getInstance().flush();
        } catch (Exception ignore) {
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ignore) {
        }
        try {
            System.exit(0);
        } catch (Exception ignore) {}
    }

    public final boolean handleException(Throwable throwable) {
        // Returning false lets uncaughtException hand a null throwable to the saved handler.
        if (throwable == null) {
            return false;
        }

        try {
            logException(throwable);
        } catch (Exception ignore) {
        }
        killProcess();
        return true;
    }

    /**
     * 获取系统默认的UncaughtException处理器,
     * 设置该CrashHandler为程序的默认处理器
     */
    public void init(Context context) {
        // The previous handler must be read before it is replaced, or it would be lost.
        defaultUncaughtExceptionHandler = Thread
                .getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public final void logException(Throwable throwable) {
        LogHelper.logError(throwable);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (!handleException(throwable) && defaultUncaughtExceptionHandler != null) {
            defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
            LogHelper.logError(throwable);
        } else {
            try {
                // On interruption, the interrupt flag is set again and the process is still
                // killed.
                Thread.sleep(3000L);
            } catch (Exception e) {
                String sb = "uncaughtException: " + e.getMessage();
                Thread.currentThread().interrupt();
            }
            killProcess();
        }
    }

}
