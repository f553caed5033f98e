/*
 * Reads the parent's current screen position, so it needs a laid-out parent and a measured view.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves an animation inside its card so it sits at a given height on the screen: the view is
 * shifted by the difference between that height and where its parent now is.
 */
public class LottiePositioner {

    public static void place(Activity activity, ViewGroup parent, View lottie, int screenY) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Example: screenY 800, parent top at 500 and view height 100 give a translation of 200,
        // putting the bottom of a view laid out at the parent's top at 800.
        lottie.setTranslationY(screenY - location[1] - lottie.getHeight());
    }
}
