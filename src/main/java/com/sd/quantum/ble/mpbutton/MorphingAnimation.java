/*
 * Drives one ValueAnimator from 0 to 1. On every frame it writes the interpolated width and height
 * into the view's layout parameters and, when a shape is given, an interpolated corner radius and
 * ARGB colour into that shape. When the animator ends it tells the listener, which is how
 * MorphingButton learns to finish its morph.
 */
package com.sd.quantum.ble.mpbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves a MorphingButton from its current size, corner radius and colour to new ones over a
 * duration; the shape may be null when the button wears a fixed background drawable.
 */
public class MorphingAnimation {

    public interface Listener {
        void onAnimationEnd();
    }

    private final View view;
    private final GradientDrawable shape;
    private final int duration;
    private final Listener listener;
    private final int[] from;
    private final int[] to;

    /**
     * from and to hold width, height, corner radius and colour, in that order.
     */
    public MorphingAnimation(View view, GradientDrawable shape, int duration, Listener listener, int[] from, int[] to) {
        this.view = view;
        this.shape = shape;
        this.duration = duration;
        this.listener = listener;
        this.from = from;
        this.to = to;
    }

    public void start() {
        final ArgbEvaluator argb = new ArgbEvaluator();
        // The animator runs only over the fraction; the real values are derived from from and to
        // in each update.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The value is linear in the fraction and rounded on each frame: a width going from
            // 600 to 120 at f = 0.5 gives 600 + round(-240) = 360.
            params.width = from[0] + Math.round((to[0] - from[0]) * f);
            params.height = from[1] + Math.round((to[1] - from[1]) * f);
            // Setting the parameters back is what makes the view lay out again at the new size.
            view.setLayoutParams(params);
            if (shape != null) {
                shape.setCornerRadius(from[2] + (to[2] - from[2]) * f);
                // ArgbEvaluator blends each channel, alpha included, so the colour passes through
                // in-between shades rather than jumping.
                shape.setColor((Integer) argb.evaluate(f, from[3], to[3]));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener may be null; the animation then just ends.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }
}
