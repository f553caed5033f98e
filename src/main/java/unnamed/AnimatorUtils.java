package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.List;

/**
 * Helpers for running groups of Animator objects.
 */
public class AnimatorUtils {

    /**
     * Runs the given list of {@link Animator} in parallel. If any of the animation has a longer duration compare to
     * other animations, the shorter ones will sit idle to have the same total duration as the longest one.
     */
    public static void playTogetherWithMaxDuration(AnimatorSet animation, List<Animator> animators) {
        int size = animators.size();
        long maxDuration = 0;

        // Find the longest animator duration
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            maxDuration = Math.max(maxDuration, animator.getStartDelay() + animator.getDuration());
        }

        // Add an empty animator that will run the longest animator duration
        Animator emptyAnimator = ValueAnimator.ofInt(0, 0);
        emptyAnimator.setDuration(maxDuration);

        // Put the empty animator as the first animator
        animators.add(0, emptyAnimator);

        // Run all animators together
        animation.playTogether(animators);
    }
}
