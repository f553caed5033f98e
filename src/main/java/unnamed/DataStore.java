/*
 * A lazy process-wide singleton over a private SharedPreferences file that holds one string under
 * a fixed key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One stored string value kept across restarts.
 */
public class DataStore {

    private static DataStore instance;
    private final SharedPreferences preferences;

    private DataStore(Context context) {
        // The application context is used so the singleton never keeps an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("DataStore", Context.MODE_PRIVATE);
    }

    public static synchronized DataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DataStore(context);
        }
        return instance;
    }

    public String getValue() {
        return preferences.getString("value", "");
    }

    public void setValue(String value) {
        // apply() writes to disk in the background; reads in this process see the new value at
        // once.
        preferences.edit().putString("value", value).apply();
    }
}
