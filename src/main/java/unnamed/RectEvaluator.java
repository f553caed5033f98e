/*
 * Interpolates each Rect edge linearly for animators, truncating toward zero.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class RectEvaluator implements TypeEvaluator<Rect> {
    // 非空时复用该对象作为结果
    public Rect reusableRect;
    public RectEvaluator() {
    }

    @Override
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        // Example: left going from 0 to 10 at fraction 0.25 gives 0 + (int) 2.5 = 2.
        int left = startValue.left + (int) ((endValue.left - startValue.left) * fraction);
        int top = startValue.top + (int) ((endValue.top - startValue.top) * fraction);
        int right = startValue.right + (int) ((endValue.right - startValue.right) * fraction);
        int bottom = startValue.bottom + (int) ((endValue.bottom - startValue.bottom) * fraction);
        if (reusableRect == null) {
            return new Rect(left, top, right, bottom);
        }
        // When reused, every call returns the same instance, so callers must copy it before the
        // next evaluate.
        reusableRect.set(left, top, right, bottom);
        return reusableRect; // 复用对象
    }

}
