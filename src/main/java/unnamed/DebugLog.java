/*
 * Static debugEnabled flag plus a log method taking one message; class loading builds two date
 * formatters.
 */
package unnamed;

import java.text.SimpleDateFormat;

public class DebugLog {
    public static boolean debugEnabled;

    static {
        new SimpleDateFormat("yyyy-MM-dd");
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static void log(String content) {
    }
}
