/*
 * Builds a fresh RotateAnimation on each call and starts it on the given view, replacing whatever
 * animation that view was running.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The turning wave image shown while a take is recorded.
 */
public class AnimationHelper {

    /**
     * Turns the view around its centre once every 2 s until it is hidden or cleared.
     */
    public static void startRotation(Context context, View view) {
        // Pivot values of 0.5 relative to the view itself put the turning point at its centre,
        // whatever its size.
        RotateAnimation rotation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(2000);
        rotation.setRepeatCount(Animation.INFINITE);
        // The linear interpolator keeps the speed even, so each 2 s turn joins the next without
        // slowing at the repeat.
        rotation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotation);
    }
}
