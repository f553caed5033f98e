/*
 * Gives the app one shared writer for the stored earbud information, kept under a single
 * preferences key.
 */
package unnamed;

import android.content.Context;

/**
 * The stored information of the last connected earbuds (in the app's preferences); saved as ""
 * when the app exits or the account is deleted.
 */
public class DeviceInfoStore {

    private static final String KEY = "device_info";
    private static DeviceInfoStore instance;

    private final Context context;

    private DeviceInfoStore(Context context) {
        // The application context is kept so that an Activity passed in is not held for the app's
        // lifetime; only the first caller's context is ever used.
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoStore(context);
        }
        return instance;
    }

    public void save(String info) {
        SettingsHelper.putValue(context, KEY, info);
    }
}
