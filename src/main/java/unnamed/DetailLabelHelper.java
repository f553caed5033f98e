/*
 * Compares the stored limit in milliseconds against the option table for the current language and
 * returns the first matching name.
 */
package unnamed;

import android.content.Context;

/**
 * The name of the time limit set for encrypted text (SettingsHelper.getTextEncryptLimit), in the
 * app's language.
 */
public class DetailLabelHelper {

    public static String getLabel(Context context) {
        long limit = SettingsHelper.getTextEncryptLimit(context);
        // English and other languages use separate tables, so a value shows a name only if it
        // appears in the table in use.
        if (LocaleUtils.isEnglish(context)) {
            for (LimitTimeEn time : LimitTimeEn.getValues()) {
                if (time.getMilliseconds() == limit) {
                    return time.getName();
                }
            }
        } else {
            for (LimitTime time : LimitTime.getValues()) {
                if (time.getMilliseconds() == limit) {
                    return time.getName();
                }
            }
        }
        // A stored value that matches no option gives an empty name.
        return "";
    }
}
