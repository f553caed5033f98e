/*
 * A transition that animates a TextView's scale between two scenes. Both capture methods store the
 * view's scaleX under PROPNAME_SCALE. createAnimator then builds a float animator from the start
 * value to the end value and applies each frame to both scaleX and scaleY of the end view.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

public class TextScaleTransition extends BaseTransition {

    private static final String PROPNAME_SCALE = "android:textscale:scale";

    public final void captureValues(CapturedValues transitionValues) {
        View view = transitionValues.view;
        // Views that are not TextViews get no entry, and createAnimator returns null for them
        // anyway.
        if (view instanceof TextView) {
            TextView textview = (TextView) view;
            // Only scaleX is read; the animator later writes the same value to both axes.
            float scale = textview.getScaleX();
            transitionValues.values.put(PROPNAME_SCALE, scale);
        }
    }

    @Override
    public void captureStartValues(CapturedValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(CapturedValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot,
                      CapturedValues startValues, CapturedValues endValues) {
        ValueAnimator anim = null;
        if (startValues == null || endValues == null ||
                !(startValues.view instanceof TextView) ||
                !(endValues.view instanceof TextView)) {
            return null;
        }
        final TextView view = (TextView) endValues.view;
        Map<String, Object> startVals = startValues.values;
        Map<String, Object> endVals = endValues.values;
        // A missing entry counts as scale 1f.
        float startSize = (startVals.get(PROPNAME_SCALE) != null) ? (float) startValues.values.get(PROPNAME_SCALE) : 1f;
        float endSize = (endVals.get(PROPNAME_SCALE) != null) ? (float) endVals.get(PROPNAME_SCALE) : 1f;
        // Equal scales need no animation, so null is returned. A start of 1.0 and an end of 1.5
        // instead give an animator running from 1.0 to 1.5.
        if (startSize == endSize) {
            return null;
        }
        anim = ValueAnimator.ofFloat(startSize, endSize);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Sets both axes to the same value, so a view whose scaleY differed from its
                // scaleX ends up scaled evenly.
                float newScale = (float) valueAnimator.getAnimatedValue();
                view.setScaleX(newScale);
                view.setScaleY(newScale);
            }
        });
        return anim;
    }
}
