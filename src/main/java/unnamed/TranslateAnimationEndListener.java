/*
 * Gives all three AnimationListener methods empty bodies; being abstract, it has to be subclassed,
 * usually anonymously.
 */
package unnamed;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose callbacks do nothing, so a caller overrides only the ones
 * it needs (usually onAnimationEnd).
 */
public abstract class TranslateAnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
