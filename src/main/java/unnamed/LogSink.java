/*
 * Contract for a log destination. Its methods take from one to four strings, begin, end, flush and
 * reset take no arguments, and write takes count characters from buffer starting at offset.
 */
package unnamed;

public interface LogSink {

    void trace(String tag);

    void debug(String tag);

    void logRequest(String level, String time, String tag, String message);

    void warn(String level, String time);

    void error(String tag, String message);

    void logEvent(String level, String time, String tag);

    void flush();

    void logResult(String level, String time, String tag);

    void verbose(String value);

    void info(String value);

    void logPair(String level, String time);

    void notice(String value);

    void reset();

    void logDetail(String level, String time);

    void begin();

    void end();

    void fatal(String value);

    void alert(String value);

    void logValue(String level, String time);

    void write(char[] buffer, int offset, int count);
}
