/*
 * Resolves a string resource with a fallback: a null context, or any exception thrown by
 * Context.getString, yields the given default. getString, get and resolve all delegate to
 * getStringOrDefault, so they behave identically.
 */
package unnamed;

import android.content.Context;

public class StringResolver {
    public static String getStringOrDefault(Context context, int resId, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            return context.getString(resId);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static String getString(Context context, int resId, String defaultValue) {
        return getStringOrDefault(context, resId, defaultValue);
    }

    public static String get(Context context, int resId, String defaultValue) {
        return getStringOrDefault(context, resId, defaultValue);
    }

    public static String resolve(Context context, int resId, String defaultValue) {
        return getStringOrDefault(context, resId, defaultValue);
    }
}
