/*
 * Every method builds a fresh SimpleDateFormat in the default locale, so no formatter is shared
 * between threads; durations use Locale.US to keep ASCII digits. Current times, cut-off times and
 * hex seconds all come from System.currentTimeMillis plus an offset.
 */
package unnamed;

import android.os.Build;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化：记录时间为 "yyyy-MM-dd HH:mm:ss"，时长为 "mm:ss" 或 "HH:mm:ss"
 */
public class TimeFormatter {

    /**
     * 当前时间，如 "2024-05-01 09:30:00"
     */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * 文件名前缀用的毫秒时间戳
     */
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 截取记录时间的前 length 位：10 为日期，16 到分钟
     */
    public static String format(String time, int length) {
        // A null time comes back as null, and a time no longer than length comes back whole.
        if (time == null || time.length() <= length) {
            return time;
        }
        return time.substring(0, length);
    }

    /**
     * 距当前 offsetMillis 毫秒的日期，如 "20240501"，定长可直接按字符串比较
     */
    public static String format(long offsetMillis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /**
     * 距当前 offsetMillis 毫秒的时刻，如 "2024-05-01 10:30:00"：时间限制的截止时刻
     */
    public static String formatTime(long offsetMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /**
     * 同一截止时刻的秒数，8 位十六进制，如 "6631E2A8"
     */
    public static String toHex(long offsetMillis) {
        // Uses whole seconds rather than milliseconds, written as uppercase hex padded to eight
        // digits.
        return String.format("%08X", (System.currentTimeMillis() + offsetMillis) / 1000);
    }

    /**
     * 8 位十六进制秒数（GDV 文件头的截止时刻）的时刻，如 "6631E2A8" -> "2024-05-01 10:30:00"
     */
    public static String formatTime(String hexSeconds) {
        // The inverse of toHex: the text is read as hex seconds and multiplied by 1000; text that
        // is not hex throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(Long.parseLong(hexSeconds, 16) * 1000));
    }

    /**
     * 毫秒时长，如 65000 -> "01:05"，满一小时为 "01:00:05"
     */
    public static String formatDuration(long millis) {
        // Integer division drops leftover milliseconds, so 1999 shows as "00:01".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        // Minutes wrap at 60 because hours carry the rest: 3725000 ms is 3725 s, which gives 1 h,
        // 2 min, 5 s and "01:02:05".
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * 识别结果里的毫秒时间串，返回 (毫秒, 显示文本)；空串或非数字按 0 处理
     */
    public static Pair<Integer, String> parseTime(String time) {
        int millis = 0;
        try {
            // A null time throws inside the try and is caught, so it also gives 0, as do values
            // beyond int range.
            millis = Integer.parseInt(time.trim());
        } catch (Exception ignored) {
        }
        // For example, " 1500 " gives (1500, "00:01").
        return new Pair<>(millis, formatDuration(millis));
    }

    /**
     * 录音所用设备的型号
     */
    public static String getDeviceModelText() {
        return Build.MODEL;
    }
}
