/*
 * Scales a view up to 115% over 100 ms and back over 100 ms; cancel first stops a running pulse,
 * and the new one starts from the current scale. A null view does nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A short pulse of an icon (the logo of the main screen) to show the panel it belongs to is ready.
 */
public class IconAnimator {

    public static void animate(Context context, View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().scaleX(1.15f).scaleY(1.15f).setDuration(100)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(100).start())
                .start();
    }
}
