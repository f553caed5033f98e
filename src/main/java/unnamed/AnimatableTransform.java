/*
 * Groups the animatable properties of a layer transform as final references, any of which may be
 * null. These are anchor point, position, scale, rotation, opacity, skew and skew angle, plus
 * start and end opacity. createAnimation hands the whole object to a new
 * TransformKeyframeAnimation. toContent returns null, so the transform yields no content node of
 * its own.
 */
package unnamed;

import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

public class AnimatableTransform implements ContentModel {
    public final AnimatablePathValue anchorPoint;
    public final AnimatableValue<PointF, PointF> position;
    public final AnimatableScaleValue scale;
    public final AnimatableFloatValue rotation;
    public final AnimatableIntegerValue opacity;
    public final AnimatableFloatValue skew;
    public final AnimatableFloatValue skewAngle;

    public final AnimatableFloatValue startOpacity;
    public final AnimatableFloatValue endOpacity;

    /**
     * All nine properties are null here, so code reading a transform must accept null from every
     * getter.
     */
    public AnimatableTransform() {
        this(null, null, null, null, null, null, null, null, null);
    }

    public AnimatableTransform(AnimatablePathValue anchorPoint, AnimatableValue<PointF, PointF> position,
                        AnimatableScaleValue scale, AnimatableFloatValue rotation, AnimatableIntegerValue opacity,
                        AnimatableFloatValue skew, AnimatableFloatValue skewAngle,
                        AnimatableFloatValue startOpacity, AnimatableFloatValue endOpacity) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;

        this.skew = skew;
        this.skewAngle = skewAngle;

        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;


    }

    /**
     * Returns a new animation object on each call; the transform itself keeps no animation state.
     */
    public TransformKeyframeAnimation createAnimation() {
        return new TransformKeyframeAnimation(this);
    }
    public AnimatablePathValue getAnchorPoint() {
        return anchorPoint;
    }

    public AnimatableFloatValue getSkewAngle() {
        return skewAngle;
    }

    public AnimatableIntegerValue getOpacity() {
        return opacity;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatableFloatValue getRotation() {
        return rotation;
    }

    public AnimatableScaleValue getScale() {
        return scale;
    }

    public AnimatableFloatValue getStartOpacity() {
        return startOpacity;
    }

    public AnimatableFloatValue getEndOpacity() {
        return endOpacity;
    }

    public AnimatableFloatValue getSkew() {
        return skew;
    }

    /**
     * Returns null, so no content node is added to the layer; the values are used through
     * createAnimation instead.
     */
    @Nullable
    @Override
    public NamedNode toContent(LottieDrawable drawable, BaseLayer layer) {
        return null;
    }
}
