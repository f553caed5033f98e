/*
 * Creates named loggers that all write into one shared queue, and caches each logger by name.
 * getLogger is synchronized, so two threads asking for a new name get the same instance. The
 * current closed flag is passed to each logger when it is created, so close() affects only loggers
 * created afterwards. Loggers that already exist keep the value they received.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @description :日志工厂
 */
public class QueueLoggerFactory implements LoggerFactory {

    /** 标记日志工厂是不可用状态 */
    public volatile boolean closed = false;

    /** 已存储的所有日志产生源 */
    public final Map<String, LogSource> loggers = new ConcurrentHashMap<String, LogSource>();

    /** 保存所有的日志 */
    public final LinkedBlockingQueue<QueuedLogEvent> logQueue = new LinkedBlockingQueue<QueuedLogEvent>();

    /**
     * Clearing both collections makes later getLogger calls create fresh loggers, and queued
     * events are discarded.
     */
    public void reset() {
        loggers.clear();
        logQueue.clear();
    }

    public LinkedBlockingQueue<QueuedLogEvent> getLogQueue() {
        return logQueue;
    }

    /**
     * @return 当前所有的日志产生源
     */
    public List<LogSource> getLoggers() {
        // Returns a copy, so callers can iterate it while other threads add loggers.
        return new ArrayList<LogSource>(loggers.values());
    }

    public void close() {
        this.closed = true;
    }

    @Override
    public synchronized Logger getLogger(final String name) {
        LogSource logger = loggers.get(name);
        if (logger == null) {
            logger = new LogSource(name, logQueue, closed);
            loggers.put(name, logger);
        }
        return logger;
    }

}
