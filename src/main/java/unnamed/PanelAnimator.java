/*
 * Moves a view vertically through translationY; both methods leave it at 0.
 */
package unnamed;

import android.view.View;

/**
 * Slides the chat-text panel of the earbud card in from below (by the given distance) or out.
 */
public class PanelAnimator {

    public static void expand(View view, int distance) {
        view.setTranslationY(distance);
        view.animate().translationY(0).setDuration(300).start();
    }

    public static void collapse(View view) {
        // Cancelling first stops a running expand from moving the view after it has been reset.
        view.animate().cancel();
        view.setTranslationY(0);
    }
}
