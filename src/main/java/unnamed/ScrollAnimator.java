/*
 * Animates the view's scrollY from its current value to the end offset with an ObjectAnimator.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;

import androidx.core.widget.NestedScrollView;

/**
 * Scrolls a scroll view smoothly to its bottom over the given time.
 */
public class ScrollAnimator {

    public static void animate(NestedScrollView scrollView, long duration, Interpolator interpolator) {
        // For example, content 1800 px high in a 1000 px view gives 800, and content shorter than
        // the view gives 0.
        int bottom = Math.max(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getScrollY(), bottom);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.start();
    }
}
