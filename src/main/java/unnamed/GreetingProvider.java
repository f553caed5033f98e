/*
 * Picks a Chinese greeting from the current hour in the device's default time zone: 0–4 late
 * night, 5–11 morning, 12–17 afternoon, 18–23 evening.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

/**
 * The greeting put before the assistant's introduction, by the hour of the day.
 */
public class GreetingProvider {

    public static String getGreetingPrefix(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 5) {
            return "夜深了，";
        }
        if (hour < 12) {
            return "早上好，";
        }
        if (hour < 18) {
            return "下午好，";
        }
        return "晚上好，";
    }
}
