/*
 * Reads one remote feature switch at startup and saves its result in local settings.
 */
package unnamed;

import android.content.Context;

/**
 * Loads the app's server-side switches at start: the AI earbud entry ("ai_buds" in the channel
 * function list) is stored in the settings, where the files tab reads it.
 */
public class ConfigLoader {

    public static void load(Context context) {
        // The lambda captures the application context, so a late answer keeps no activity alive.
        Context appContext = context.getApplicationContext();
        AiAssistantGate.check(appContext, "ai_buds", enabled -> SettingsHelper.setAiBudsOpen(appContext, enabled));
    }
}
