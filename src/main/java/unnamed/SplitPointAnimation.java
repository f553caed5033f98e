/*
 * Combines two float animations into one point animation, and each of x and y can be overridden by
 * a ValueCallback. setProgress drives both child animations, caches their values in currentPoint
 * and notifies listeners. getValue calls computeValue, which asks each present callback for a
 * replacement when its animation has a current keyframe and otherwise falls back to the cached
 * coordinate. The same resultPoint instance is returned every time, so a held reference changes on
 * the next call.
 */
package unnamed;

import android.graphics.PointF;

import java.util.Collections;

/**
 * 提供ValueCallback支持的PointAnimation
 */
public class SplitPointAnimation extends BaseAnimation<PointF, PointF> {

    /**
     * Holds the last raw values of the two child animations, refreshed by each setProgress call.
     */
    public final PointF currentPoint = new PointF();
    public final PointF resultPoint = new PointF();
    public final BaseAnimation<Float, Float> xAnimation;
    public final BaseAnimation<Float, Float> yAnimation;

    public ValueCallback<Float> xValueCallback;
    public ValueCallback<Float> yValueCallback;

    public SplitPointAnimation(BaseAnimation<Float, Float> x, BaseAnimation<Float, Float> y) {
        // The keyframe list is empty because values come from the child animations, not from
        // keyframes of this animation.
        super(Collections.<Keyframe<PointF>>emptyList());
        xAnimation = x;
        yAnimation = y;
        // Syncs both children and currentPoint to the inherited progress straight away, so
        // getValue gives real values before any progress change.
        setProgress(getProgress());
    }


    @Override
    public void setProgress(float progress) {
        xAnimation.setProgress(progress);
        yAnimation.setProgress(progress);
        currentPoint.set(xAnimation.getValue(), yAnimation.getValue());
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public PointF getValue() {
        // computeValue does not use the keyframe argument. Called from here, the callbacks receive
        // 0 for both progress arguments, followed by the child's interpolated progress.
        return computeValue(null, 0);
    }

    @Override
    public PointF computeValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        Float x = null;
        if (xValueCallback != null) {
            Keyframe<Float> xKF = xAnimation.getCurrentKeyframe();
            if (xKF != null) {
                float d = xAnimation.getInterpolatedProgress();
                // A keyframe with no end frame is treated as ending at its start frame.
                Float endFrame = xKF.endFrame == null ? xKF.startFrame : xKF.endFrame;
                x = xValueCallback.resolveValue(
                        xKF.startFrame, endFrame,
                        xKF.startValue, xKF.endValue,
                        keyframeProgress, keyframeProgress, d);
            }
        }

        Float y = null;
        if (yValueCallback != null) {
            Keyframe<Float> xKF = yAnimation.getCurrentKeyframe();
            if (xKF != null) {
                float d = yAnimation.getInterpolatedProgress();
                Float endFrame = xKF.endFrame == null ? xKF.startFrame : xKF.endFrame;
                y = yValueCallback.resolveValue(
                        xKF.startFrame, endFrame,
                        xKF.startValue, xKF.endValue,
                        keyframeProgress, keyframeProgress, d);
            }
        }

        // Example: with only an x callback that returns 7 and currentPoint at (3, 4), x becomes 7
        // and y falls back to 4, giving (7, 4).
        if (x == null) {
            resultPoint.set(currentPoint.x, 0f);
        } else {
            resultPoint.set(x, 0f);
        }
        if (y == null) {
            resultPoint.set(resultPoint.x, currentPoint.y);
        } else {
            resultPoint.set(resultPoint.x, y);
        }

        return resultPoint;
    }

    /**
     * Detaches the previous callback from this animation before attaching the new one, so passing
     * null simply removes the override.
     */
    public void setXValueCallback(ValueCallback<Float> xValueCallback) {
        if (this.xValueCallback != null) {
            this.xValueCallback.setAnimation(null);
        }
        this.xValueCallback = xValueCallback;

        if (this.xValueCallback != null) {
            this.xValueCallback.setAnimation(this);
        }
    }

    public void setYValueCallback(ValueCallback<Float> yValueCallback) {

        if (this.yValueCallback != null) {
            this.yValueCallback.setAnimation(null);
        }
        this.yValueCallback = yValueCallback;

        if (this.yValueCallback != null) {
            this.yValueCallback.setAnimation(this);
        }
    }

}
