/*
 * Reads the chosen Locale from LocaleUtils, makes it the JVM default, then writes a copy of the
 * app resources' configuration carrying that locale back into those resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.sd.quantum.ble.BleApplication;

import java.util.Locale;

/**
 * Applies the app language chosen in the settings (LocaleUtils) to the app's resources, so the
 * screens created afterwards show their texts in that language.
 */
public class AppUtils {

    public static void updateLocale() {
        Context context = BleApplication.getInstance();
        Locale locale = LocaleUtils.getLocale(context);
        // This also changes the default used by locale-sensitive formatting, not only resource
        // lookup.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy is edited so the current configuration object stays untouched until
        // updateConfiguration applies the new one.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
