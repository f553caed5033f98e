/*
 * Starts an explicit intent for the target's class from the given context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Brings a screen to the front, closing the screens opened above it.
 */
public class NavigationHelper {

    public static void navigate(Context context, NavTarget target) {
        Intent intent = new Intent(context, target.screen);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance, closing what lies above it and
        // handing it the intent through onNewIntent instead of recreating it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
