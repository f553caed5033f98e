/*
 * Writes app logs through logback into two rolling file sets, each a QRunLog/logs folder beside a
 * QRunLog/zips folder: one under the internal data directory, one under the external files
 * directory. init stores the context and, once per process, builds both sets, attaching an
 * appender to the INTERNAL or EXTERNAL logger. logInfo, logWarn and logError append the caller's
 * file, line and method, then write to whichever loggers exist. A Throwable also gets its frames
 * written to the internal log. Internal logs older than a week are purged in the background;
 * cleanupLogs wipes internal files and rebuilds both sets, and zipLogs packs one folder into a
 * dated archive.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志帮助类
 */
public class LogHelper {

    /**
     * Gives archive names of the form yyyyMMdd.zip, so a second zip on the same day targets the
     * same path, and createZip removes the old file first.
     */
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Set by initExternalDirs; stays empty if external storage lookup throws before the
     * assignment.
     */
    public static String externalLogDir = "";

    public static String externalZipDir = "";

    public static String internalLogDir = "";

    public static String internalZipDir = "";

    /**
     * Path of the archive most recently requested by zipLogs, recorded even when zipping then
     * fails.
     */
    public static String lastZipFile = "";

    /**
     * Guards init so directories and appenders are built once per process, while appContext is
     * still replaced on every call.
     */
    public static boolean initialized = false;

    /**
     * Null until init; reinitDirs uses it, and its try blocks absorb the failure if it is still
     * null.
     */
    public static Context appContext = null;

    /**
     * 外部存储日志
     */
    public static Logger externalLogger = null;

    /**
     * 内部存储日志
     */
    public static Logger internalLogger = null;

    /**
     * 删除日志文件
     *
     * @param dir path目录
     */
    public static void deleteLogFiles(String dir) {
        boolean success = true;
        File logFolder = new File(dir);
        if (logFolder.exists() && logFolder.isDirectory()) {
            File[] listFiles = logFolder.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    // Deletes only plain files directly inside dir; subfolders and the folder
                    // itself stay.
                    if (file.isFile()) {
                        success = file.delete();
                    }
                }
            }
        }
        if (!success) {
            LogHelper.logInfo("部分日志文件未删除");
        }
    }

    /**
     * 异步删除超过七天的日志文件
     */
    public static void cleanOldLogsAsync(String dir) {
        // Returns at once; the scan and deletion happen on a new thread.
        new Thread(() -> deleteExpiredFiles(dir)).start();
    }


    // region public

    public static void startCleanupThread() {
        // cleanupLogs runs off the caller's thread, and its rebuild then runs through Scheduler
        // 500 ms later.
        new Thread(LogHelper::cleanupLogs).start();
    }

    public static void initExternalDirs(Context context) {
        try {
            // getExternalFilesDir returns null when shared storage is unavailable; the resulting
            // exception is caught below and logged.
            String dir = context.getExternalFilesDir(null).getPath() + "/QRunLog/";
            externalLogDir = dir + "logs/";
            externalZipDir = dir + "zips/";
            File folder = new File(dir);
            // Each level is created only if missing; if logs/ can't be made nothing is configured,
            // and if zips/ can't be made the appender is not attached either.
            if (folder.exists() || folder.mkdirs()) {
                File subFile = new File(externalLogDir);
                File subFile2 = new File(externalZipDir);
                if (!subFile.exists() && !subFile.mkdirs()) {
                    return;
                }
                if (subFile2.exists() || subFile2.mkdirs()) {
                    LogHelper.configureAppender(externalLogDir, 2);
                }
            }
        } catch (Exception e) {
            LogHelper.logError("初始化外部日志工具失败:" + e.getMessage());
        }
    }

    public static void initInternalDirs(Context context) {
        String packageName = context.getPackageName();
        // Environment.getDataDirectory is /data, so this builds /data/data/<package>/QRunLog/.
        String dir = Environment.getDataDirectory().getPath() + "/data/" + packageName + "/QRunLog/";
        internalLogDir = dir + "logs/";
        internalZipDir = dir + "zips/";
        File folder = new File(dir);
        if (folder.exists() || folder.mkdirs()) {
            File subFile = new File(internalLogDir);
            File subFile2 = new File(internalZipDir);
            if (!subFile.exists() && !subFile.mkdirs()) {
                return;
            }
            if (subFile2.exists() || subFile2.mkdirs()) {
                LogHelper.configureAppender(internalLogDir, 1);
                // Only the internal log folder gets the seven-day purge here.
                LogHelper.cleanOldLogsAsync(internalLogDir);
            }
        }
    }

    public static void init(Context context) {
        LogHelper.appContext = context;
        if (!LogHelper.initialized) {
            LogHelper.initialized = true;
            // Internal setup runs before external, so errors during external setup can already
            // reach the internal log.
            LogHelper.initInternalDirs(context);
            LogHelper.initExternalDirs(context);
        }
    }

    /**
     * 配置日志文件
     *
     * @param logDir 日志文件目录
     * @param type   日志类型，1:内置文件，2：SD卡文件
     */
    public static void configureAppender(String logDir, int type) {
        // Each call builds its own LoggerContext; calling this again for the same type replaces the
        // appender on the same named logger.
        LoggerContext loggerContext = new LoggerContext();
        loggerContext.reset();
        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setAppend(true);
        rollingFileAppender.setContext(loggerContext);
        TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy();
        // %d{yyyyMMdd} starts a new file each day and %i numbers files within a day, giving
        // log_<day>_0.log, log_<day>_1.log and so on.
        rollingPolicy.setFileNamePattern(logDir + "/log_%d{yyyyMMdd}_%i.log");
        // Keeps seven days of history, caps all archived files at 10 MB together, and rolls each
        // file at 1 MB (set below).
        rollingPolicy.setMaxHistory(7);
        rollingPolicy.setTotalSizeCap(FileSize.valueOf("10mb"));
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.setContext(loggerContext);
        SizeAndTimeBasedFNATP sizeAndTimePolicy = new SizeAndTimeBasedFNATP();
        sizeAndTimePolicy.setMaxFileSize(FileSize.valueOf("1mb"));
        sizeAndTimePolicy.setContext(loggerContext);
        sizeAndTimePolicy.setTimeBasedRollingPolicy(rollingPolicy);
        // The size trigger must be linked to the rolling policy before that policy starts, so that
        // both size and date drive rollover.
        rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(sizeAndTimePolicy);
        rollingPolicy.start();
        sizeAndTimePolicy.start();
        rollingFileAppender.setRollingPolicy(rollingPolicy);
        PatternLayoutEncoder layoutEncoder = new PatternLayoutEncoder();
        // Each line holds a millisecond timestamp, the level in brackets, the message and a
        // newline; caller details come from callerInfo, not from the pattern.
        layoutEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%level] %m%n");
        layoutEncoder.setContext(loggerContext);
        layoutEncoder.start();
        rollingFileAppender.setEncoder(layoutEncoder);
        rollingFileAppender.start();
        if (type == 1) {
            // Loggers come from SLF4J's default factory, not from the new context; the cast needs
            // logback as the SLF4J binding.
            LogHelper.internalLogger = (Logger) org.slf4j.LoggerFactory.getLogger("INTERNAL");
            LogHelper.internalLogger.setLevel(Level.TRACE);
            // Removes any appender left by an earlier call, so running setup again (as reinitDirs
            // does) does not write each line twice.
            LogHelper.internalLogger.detachAndStopAllAppenders();
            LogHelper.internalLogger.addAppender(rollingFileAppender);
        } else {
            LogHelper.externalLogger = (Logger) org.slf4j.LoggerFactory.getLogger("EXTERNAL");
            LogHelper.externalLogger.setLevel(Level.TRACE);
            LogHelper.externalLogger.detachAndStopAllAppenders();
            LogHelper.externalLogger.addAppender(rollingFileAppender);
        }
    }

    /**
     * 记录错误信息
     *
     * @param msg 日志信息
     */
    public static void logError(Object msg) {
        // Logging failures are swallowed, so callers get no exception from here.
        try {
            String message = msg + callerInfo();
            if (LogHelper.externalLogger != null) {
                LogHelper.externalLogger.error(message);
            }
            if (LogHelper.internalLogger != null) {
                LogHelper.internalLogger.error(message);
            }
        } catch (Exception ignored) {
        }
        // A Throwable message also gets its stack frames written to the internal log only.
        LogHelper.logThrowable(msg);
    }

    /**
     * 调用返回信息
     *
     * @return 调用信息
     */
    public static String callerInfo() {
        try {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // A fixed frame index is taken as the logging call site; the wrappers error and info
            // add one frame, so for them the same index points one frame closer to LogHelper. A
            // stack too shallow, or any other failure, yields an empty suffix.
            String fileName = stackTrace[4].getFileName();
            int lineNumber = stackTrace[4].getLineNumber();
            String methodName = stackTrace[4].getMethodName();
            // Produces a suffix such as "  - MainActivity.java, line: 42, method: onCreate".
            return String.format("  - %s, line: %d, method: %s", fileName, lineNumber, methodName);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * @return 最后一个zip文件
     */
    public static String getLastZipFile() {
        return LogHelper.lastZipFile;
    }

    /**
     * 记录信息
     *
     * @param msg 信息
     */
    public static void logInfo(Object msg) {
        try {
            String message = msg + callerInfo();
            if (LogHelper.externalLogger != null) {
                LogHelper.externalLogger.info(message);
            }
            if (LogHelper.internalLogger != null) {
                LogHelper.internalLogger.info(message);
            }
        } catch (Exception ignored) {
        }
        LogHelper.logThrowable(msg);
    }

    /**
     * 删除超时日志文件
     * @param logPath 日志文件目录
     */
    public static void deleteExpiredFiles(String logPath) {
        try {
            boolean success = true;
            File folder = new File(logPath);
            if (folder.exists() && folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        long lastModified = file.lastModified();
                        long timeDiff = new Date().getTime() - lastModified;
                        // 604800000 ms is 7 × 24 × 3600 × 1000, one week: a file modified eight
                        // days ago is deleted, one modified six days ago is kept. Every entry is
                        // checked, subfolders included.
                        if (timeDiff > 604800000L) {
                            success = file.delete();
                        }
                    }
                }
            }
            if (!success) {
                LogHelper.logInfo("部分日志文件未删除");
            }
        } catch (Exception ignored) {
        }
    }

    public static void cleanupLogs() {
        try {
            // Removes internal archives and log files only, leaving external ones. reinitDirs then
            // runs through Scheduler after 500 ms to recreate the folders and reattach the
            // appenders.
            LogHelper.deleteLogFiles(LogHelper.internalZipDir);
            LogHelper.deleteLogFiles(LogHelper.internalLogDir);
            Scheduler.scheduleDelayed(500, LogHelper::reinitDirs);
        } catch (Exception ignored) {
        }
    }

    /**
     * 记录异常信息
     *
     * @param msg 信息
     */
    public static void logThrowable(Object msg) {
        try {
            if (msg instanceof Throwable) {
                Throwable throwable = (Throwable) msg;
                if (LogHelper.internalLogger != null) {
                    // Writes the frames array as rendered by Arrays.toString, for example
                    // [A.b(A.java:10), C.d(C.java:20)]; the cause chain is not included.
                    LogHelper.internalLogger.error(Arrays.toString(throwable.getStackTrace()));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 重新初始化目录
     */
    public static void reinitDirs() {
        // External runs first here, the reverse of init. Each step has its own try, so a failure
        // in one still lets the other run.
        try {
            LogHelper.initExternalDirs(LogHelper.appContext);
        } catch (Exception ignored) {
        }
        try {
            LogHelper.initInternalDirs(LogHelper.appContext);
        } catch (Exception ignored) {
        }
    }

    /**
     * 记录警告信息
     *
     * @param msg 信息
     */
    public static void logWarn(Object msg) {
        try {
            String message = msg + callerInfo();
            if (LogHelper.externalLogger != null) {
                LogHelper.externalLogger.warn(message);
            }
            if (LogHelper.internalLogger != null) {
                LogHelper.internalLogger.warn(message);
            }
        } catch (Exception ignored) {
        }
        LogHelper.logThrowable(msg);
    }

    /**
     * 日志文件压缩
     *
     * @param type 日志类型
     * @return 成功true，失败false
     */
    public static boolean zipLogs(int type) {
        String fileName = LocalDateTime.now().format(DATE_FORMATTER);
        boolean isInternal = type == 1;
        // Type 1 selects the internal folders; any other value selects the external ones.
        String logDir = isInternal ? LogHelper.internalLogDir : LogHelper.externalLogDir;
        String zipFile = (isInternal ? LogHelper.internalZipDir : LogHelper.externalZipDir) +
                fileName + ".zip";
        File zip = new File(zipFile);
        // Recorded before any check, so it names the target even if zipping fails.
        LogHelper.lastZipFile = zipFile;
        try {
            // A missing path is created through mkdirs; createZip then removes whatever exists at
            // that path before writing the archive.
            if (!zip.exists() && !zip.mkdirs()) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return LogHelper.createZip(logDir, zipFile);
    }

    /**
     * 添加到Zip文件
     *
     * @param base 基本文件路径
     * @param dir  日志目录
     * @param zip  Zip输出流
     * @return 成功true，失败false
     */
    public static boolean addToZip(String base, String dir, ZipOutputStream zip) {
        // Recurses through base + dir. Each entry is named only by the final name passed as dir,
        // so files under logs/ land at the archive root, for example log_<day>_0.log.
        if (zip == null) {
            return false;
        }
        FileInputStream input = null;
        try {
            File file = new File(base + dir);
            if (file.isFile()) {
                ZipEntry entry = new ZipEntry(dir);
                input = new FileInputStream(file);
                zip.putNextEntry(entry);
                int count;
                // Copies in 4 KB chunks until read returns -1.
                byte[] buffer = new byte[4096];
                while ((count = input.read(buffer)) != -1) {
                    zip.write(buffer, 0, count);
                }
                zip.closeEntry();
            } else {
                String[] listFiles = file.list();
                // An empty or unlistable folder becomes a single directory entry ending in the
                // separator.
                if (listFiles == null || listFiles.length == 0) {
                    ZipEntry entry = new ZipEntry(dir + File.separator);
                    zip.putNextEntry(entry);
                    zip.closeEntry();
                } else {
                    for (int i = 0; i < listFiles.length; i++) {
                        LogHelper.addToZip(base + dir + "/",
                                listFiles[i], zip);
                    }
                }
            }
        } catch (Exception ex) {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    /**
     * 创建Zip文件
     *
     * @param logDir  日志文件目录
     * @param zipFile zip文件路径
     * @return 成功true，失败false
     */
    public static boolean createZip(String logDir, String zipFile) {
        boolean success = false;
        ZipOutputStream zip = null;
        File _file = new File(zipFile);
        // An existing archive is removed first; if that fails only a note is logged, and
        // FileOutputStream then overwrites the file or throws.
        if (_file.exists() && !_file.delete()) {
            LogHelper.logInfo("删除zipFile失败");
        }
        try {
            zip = new ZipOutputStream(new FileOutputStream(zipFile));
            File file = new File(logDir);
            // Splits logDir into parent and name: .../QRunLog/logs/ gives parent .../QRunLog and
            // name logs, so the recursion starts at the log folder.
            success = LogHelper.addToZip(file.getParent() + File.separator,
                    file.getName(), zip);
            zip.finish();
            zip.close();
        } catch (Exception ex) {
            success = false;
        } finally {
            // Covers the path where an exception skipped the close inside try; a repeated close is
            // ignored.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
        return success;
    }
    // endregion

    public static void error(Object msg) {
        // Short alias for logError; the extra frame shifts the one callerInfo reports.
        logError(msg);
    }

    public static void info(Object msg) {
        // Short alias for logInfo, with the same one-frame shift in callerInfo.
        logInfo(msg);
    }
}
