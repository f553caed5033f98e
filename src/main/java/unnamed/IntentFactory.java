/*
 * Builds an explicit Intent for the given activity class, started from the given context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Intents that open the app's screens.
 */
public class IntentFactory {

    public static Intent create(Context context, Class<?> screen) {
        return new Intent(context, screen);
    }
}
