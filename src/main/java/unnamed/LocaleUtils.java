/*
 * Decides the app's language. An explicit ENGLISH or CHINESE setting wins; otherwise the device's
 * default locale decides, where a display name starting with 中文 counts as Chinese and anything
 * else as English. getLocale and isEnglish apply the same rule, one returning a Locale and the
 * other a boolean.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils
{
    public static Locale getLocale(Context context)
    {
        String appLanguage = SettingsHelper.getAppLanguage(context);
        if ("ENGLISH".equals(appLanguage)) {
            return Locale.ENGLISH;
        }
        if ("CHINESE".equals(appLanguage)) {
            return Locale.CHINESE;
        }
        // The display name is given in the default display language, so a Chinese-language device
        // reports a name beginning with 中文.
        String displayName = Locale.getDefault().getDisplayName();
        try {
            if (displayName.startsWith("中文")) {
                return Locale.CHINESE;
            }
            return Locale.ENGLISH;
        } catch (Exception e) {
            // If the check throws, the unchanged default locale is returned instead of ENGLISH.
            LogHelper.logInfo(e);
            return Locale.getDefault();
        }
    }

    public static boolean isEnglish(Context context)
    {
        String appLanguage = SettingsHelper.getAppLanguage(context);
        if ("ENGLISH".equals(appLanguage)) {
            return true;
        }
        if ("CHINESE".equals(appLanguage)) {
            return false;
        }
        String displayName = Locale.getDefault().getDisplayName();
        try {
            return !displayName.startsWith("中文");
        } catch (Exception e) {
            LogHelper.logInfo(e);
            return true;
        }
    }
}
