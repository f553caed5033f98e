/*
 * A singleton that stops the logback context so its appenders finish writing out.
 */
package unnamed;

import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;

/**
 * Writes out what the loggers still hold before the process is killed.
 */
public class CrashReporter {

    private static final CrashReporter INSTANCE = new CrashReporter();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void flush() {
        ILoggerFactory factory = LoggerFactory.getILoggerFactory();
        // Does nothing unless SLF4J is bound to logback. After stop(), logging through that
        // context ends, so this belongs at the very end.
        if (factory instanceof LoggerContext) {
            ((LoggerContext) factory).stop();
        }
    }
}
