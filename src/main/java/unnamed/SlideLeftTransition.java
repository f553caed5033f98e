/*
 * Moves only pages on the right side, shifting each left by its width times the offset; left and
 * out-of-bounds pages are untouched.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

public class SlideLeftTransition extends BasePageTransformer {
    @Override public void transformOutOfBounds(@NonNull View view, float v) {

    }

    @Override public void transformLeft(@NonNull View view, float v) {

    }

    @Override public void transformRight(@NonNull View view, float v) {
        // Example: width 1080 and v 0.5 give translationX -540.
        view.setTranslationX(-view.getWidth()*v);
    }
}
