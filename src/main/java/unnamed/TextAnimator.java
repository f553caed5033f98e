/*
 * Starts a ValueAnimator that blends the two ARGB colours over duration milliseconds and sets the
 * label's text colour on every frame.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Fades a label's text colour from one colour to another.
 */
public class TextAnimator {

    public static void animateTextColor(TextView label, int fromColor, int toColor, long duration) {
        ValueAnimator animator = ValueAnimator.ofArgb(fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> label.setTextColor((int) animation.getAnimatedValue()));
        animator.start();
    }
}
