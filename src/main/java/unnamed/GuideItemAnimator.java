/*
 * Adds a view to a container and animates it open. The view is measured once for its natural
 * height and made zero-height and transparent, then a 0-to-1 ValueAnimator drives both its height
 * and its alpha.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Appends a card to a list container and lets it grow in: its height rises from 0 to its measured
 * height while it fades in.
 */
public class GuideItemAnimator {

    public static void addItem(ViewGroup container, View itemView, Animator.AnimatorListener listener, long duration,
                               Interpolator interpolator) {
        container.addView(itemView);
        // The width is held to the container's current width (AT_MOST) and the height is
        // unspecified, so wrapped content is measured at the real width. Before the container is
        // laid out its width is 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.AT_MOST);
        itemView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = itemView.getMeasuredHeight();
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Relies on the layout params that addView set; height 0 hides the card before its first
        // frame.
        params.height = 0;
        itemView.setLayoutParams(params);
        itemView.setAlpha(0f);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            // E.g. a target of 200 px at fraction 0.25 gives 50 px; at the end the height returns
            // to WRAP_CONTENT so the card can resize later.
            params.height = fraction >= 1f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * fraction);
            itemView.setLayoutParams(params);
            itemView.setAlpha(fraction);
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
