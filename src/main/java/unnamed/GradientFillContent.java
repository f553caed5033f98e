/*
 * Fills the shapes of sibling path contents with a linear or radial gradient whose colours, stops,
 * end points and opacity are animated, with an optional colour filter, blur and drop shadow on
 * top. The constructor creates one animation per fill property, registers it with the layer and
 * listens to it, so any value change makes the drawable invalidate itself. collectTo must run
 * before drawing so that the path list is filled. drawContent then rebuilds the path in parent
 * space, takes a shader from a cache keyed by quantised animation progress, and applies filter,
 * blur, shadow and alpha before drawing. Value callbacks can replace opacity, colour filter,
 * gradient colours, blur and shadow settings at run time.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

public class GradientFillContent implements DrawingContent, BaseAnimation.AnimationListener, ExtendedSource {
    public final BaseLayer layer;
    public final String name;
    /**
     * Shaders keyed by computeCacheHash, so frames whose progress falls into the same buckets
     * reuse one shader object; both caches are emptied when a gradient colour callback is
     * installed.
     */
    public final LongSparseArray<LinearGradient> linearGradientCache = new LongSparseArray<>();
    public final LongSparseArray<RadialGradient> radialGradientCache = new LongSparseArray<>();
    public final Path path = new Path();
    public final Paint paint = new ContentPaint(1);
    public final RectF bounds = new RectF();
    /**
     * Filled only by collectTo; while it is empty, drawContent and transformBounds work on an
     * empty path.
     */
    public final List<PathContent> contentPaths = new ArrayList<>();
    public final GradientType gradientType;
    public final BaseAnimation<GradientColor, GradientColor> gradientColor;
    public final BaseAnimation<Integer, Integer> opacity;
    public final BaseAnimation<PointF, PointF> startPoint;
    public final BaseAnimation<PointF, PointF> endPoint;
    /**
     * Number of progress buckets used by computeCacheHash: the composition duration divided by 32
     * and truncated, e.g. a duration of 3200 gives 100 buckets. A duration below 32 gives 0, so
     * every bucket is 0 and every hash is 17.
     */
    public final int cacheSteps;
    public final com.airbnb.lottie.LottieDrawable lottieDrawable;
    public final boolean hidden;
    public BaseAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
    public ValueCallbackAnimation colorCallbackAnimation;
    public BaseAnimation<Float, Float> blurAnimation;
    public DropShadowAnimation dropShadow;
    /**
     * Radius of the mask filter last placed on paint; drawContent compares against it to avoid
     * building a new BlurMaskFilter when the radius has not changed.
     */
    public float cachedBlurRadius = 0f;

    public GradientFillContent(com.airbnb.lottie.LottieDrawable lottieDrawable, BaseLayer layer, GradientFill fill) {
        this.layer = layer;
        this.name = fill.getName();
        this.hidden = fill.isHidden();
        this.lottieDrawable = lottieDrawable;
        gradientType = fill.getGradientType();
        path.setFillType(fill.getFillType());
        cacheSteps = (int) (lottieDrawable.getComposition().getDuration() / 32f);
        // Each property animation goes through the same three steps: create it, listen to it so
        // onValueChanged runs on change, and add it to the layer.
        gradientColor = fill.getGradientColor().createAnimation();
        gradientColor.addUpdateListener(this);
        layer.addAnimation(gradientColor);

        opacity = fill.getOpacity().createAnimation();
        opacity.addUpdateListener(this);
        layer.addAnimation(opacity);

        startPoint = fill.getStartPoint().createAnimation();
        startPoint.addUpdateListener(this);
        layer.addAnimation(startPoint);

        endPoint = fill.getEndPoint().createAnimation();
        endPoint.addUpdateListener(this);
        layer.addAnimation(endPoint);

        // The blur animation exists here only when the layer has a blur effect; addValueCallback
        // can still create one later for BLUR_RADIUS.
        if (layer.getBlurEffect() != null) {
            blurAnimation = layer.getBlurEffect().getBlurriness().createAnimation();
            blurAnimation.addUpdateListener(this);
            layer.addAnimation(blurAnimation);
        }

        if (layer.getDropShadowEffect() != null) {
            dropShadow = new DropShadowAnimation(this, layer, layer.getDropShadowEffect());
        }
    }

    @Override
    public void onValueChanged() {
        // A changed value only requests a redraw; new shaders are built lazily when drawContent
        // runs.
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void collectTo(List<NamedNode> children, List<NamedNode> rest) {
        for (int i = 0; i < rest.size(); i++) {
            NamedNode next = rest.get(i);
            if (next instanceof PathContent) {
                contentPaths.add((PathContent) next);
            }
        }
    }

    @Override
    public void transformBounds(RectF bounds, Matrix pathTransform, boolean applyStrokeBounds) {
        // Uses the same path field as drawContent, overwriting it; both methods rebuild it before
        // each use, so neither depends on the other's result.
        path.reset();
        for (int i = 0; i < contentPaths.size(); i++) {
            path.addPath(contentPaths.get(i).getPath(), pathTransform);
        }
        path.computeBounds(bounds, false);
        // Widens the bounds by 1 on every side, e.g. (0, 0, 10, 10) becomes (-1, -1, 11, 11).
        float minBoundsPadding = 1f;
        bounds.set(
                bounds.left - minBoundsPadding,
                bounds.top - minBoundsPadding,
                bounds.right + minBoundsPadding,
                bounds.bottom + minBoundsPadding);
    }

    /**
     * With no gradient colour callback, colors is returned unchanged. With one, its values are
     * written into colors when the lengths match, or else copied into a new array of the
     * callback's length, e.g. 3 stop colours with a 5-element callback result give a new 5-element
     * array.
     */
    public final int[] applyDynamicColors(int[] colors) {
        if (colorCallbackAnimation != null) {
            // The callback must yield an Integer array; any other type throws ClassCastException,
            // and a null element throws NullPointerException when unboxed below.
            Integer[] dynamicColors = (Integer[]) colorCallbackAnimation.getValue();
            if (colors.length == dynamicColors.length) {
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = dynamicColors[i];
                }
            } else {
                colors = new int[dynamicColors.length];
                for (int i = 0; i < dynamicColors.length; i++) {
                    colors[i] = dynamicColors[i];
                }
            }
        }
        return colors;
    }

    @Override
    public <T> void addValueCallback(T property, LottieCallback<T> callback) {
        if (property == LottieProperty.OPACITY) {
            opacity.setValueCallback((LottieCallback<Integer>) callback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            BaseAnimation<ColorFilter, ColorFilter> colorFilter = this.colorFilterAnimation;
            if (colorFilter != null) {
                layer.removeAnimation(colorFilter);
            }

            if (callback == null) {
                this.colorFilterAnimation = null;
            } else {
                this.colorFilterAnimation = new ValueCallbackAnimation(callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        } else if (property == LottieProperty.GRADIENT_COLOR) {
            ValueCallbackAnimation colorCallbackAnimation = this.colorCallbackAnimation;
            if (colorCallbackAnimation != null) {
                layer.removeAnimation(colorCallbackAnimation);
            }

            if (callback == null) {
                this.colorCallbackAnimation = null;
            } else {
                // Cached shaders hold the old colours, so both caches are emptied before the
                // callback colours take over.
                linearGradientCache.clear();
                radialGradientCache.clear();

                this.colorCallbackAnimation = new ValueCallbackAnimation(callback);
                this.colorCallbackAnimation.addUpdateListener(this);
                layer.addAnimation(this.colorCallbackAnimation);
            }
        } else if (property == LottieProperty.BLUR_RADIUS) {
            // An existing blur animation just receives the callback; otherwise a callback-only
            // animation is created and registered the same way the constructor registers its
            // animations.
            if (blurAnimation != null) {
                blurAnimation.setValueCallback((LottieCallback<Float>) callback);
            } else {
                blurAnimation = new ValueCallbackAnimation(callback);
                blurAnimation.addUpdateListener(this);
                layer.addAnimation(blurAnimation);
            }
        } else if (property == LottieProperty.DROP_SHADOW_COLOR && dropShadow != null) {
            dropShadow.setColorCallback((LottieCallback) callback);
        } else if (property == LottieProperty.DROP_SHADOW_OPACITY && dropShadow != null) {
            dropShadow.setOpacityCallback((LottieCallback) callback);
        } else if (property == LottieProperty.DROP_SHADOW_DIRECTION && dropShadow != null) {
            dropShadow.setDirectionCallback((LottieCallback) callback);
        } else if (property == LottieProperty.DROP_SHADOW_DISTANCE && dropShadow != null) {
            dropShadow.setDistanceCallback((LottieCallback) callback);
        } else if (property == LottieProperty.DROP_SHADOW_RADIUS && dropShadow != null) {
            dropShadow.setRadiusCallback((LottieCallback) callback);
        }
    }

    @Override
    public void resolveKeyPath(
            KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void drawContent(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // A hidden fill draws nothing, and no trace section is opened.
        if (hidden) {
            return;
        }

        LottieTrace.beginSection("GradientFillContent#draw");
        // The path is rebuilt on every draw from the current child paths, mapped through
        // parentMatrix.
        path.reset();
        for (int i = 0; i < contentPaths.size(); i++) {
            path.addPath(contentPaths.get(i).getPath(), parentMatrix);
        }
        path.computeBounds(bounds, false);

        Shader shader;
        if (gradientType == GradientType.LINEAR) {
            shader = createLinearGradient();
        } else {
            shader = createRadialGradient();
        }
        // Gradient points are in local coordinates, so the shader gets parentMatrix to line up
        // with the transformed path; cached shaders are shared between frames, so the matrix is
        // set again on every draw.
        shader.setLocalMatrix(parentMatrix);
        paint.setShader(shader);

        // Read into a local once, so the null check and getValue work on the same instance.
        BaseAnimation<ColorFilter, ColorFilter> colorFilterAnimation = this.colorFilterAnimation;
        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }

        if (blurAnimation != null) {
            float blurRadius = blurAnimation.getValue();
            // A radius of 0 removes the mask filter. A new BlurMaskFilter is built only when the
            // radius differs from the last one, e.g. 4 then 4 keeps the filter, while 4 then 6
            // replaces it.
            if (blurRadius == 0f) {
                paint.setMaskFilter(null);
            } else if (cachedBlurRadius != blurRadius) {
                BlurMaskFilter blurMask = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
                paint.setMaskFilter(blurMask);
            }
            cachedBlurRadius = blurRadius;
        }

        if (dropShadow != null) {
            dropShadow.applyTo(paint);
        }

        // Combines parent alpha (0 to 255) with opacity in percent (0 to 100), e.g. parentAlpha
        // 204 and opacity 50 give 204/255 × 50/100 × 255 = 102; the clamp holds the result to the
        // 0 to 255 range.
        int alpha = (int) ((parentAlpha / 255f * opacity.getValue() / 100f) * 255);
        paint.setAlpha(MiscUtils.clamp(alpha, 0, 255));
        canvas.drawPath(path, paint);
        LottieTrace.endSection("GradientFillContent#draw");
    }

    /**
     * Rounds the start point, end point and colour progress to cacheSteps buckets and multiplies
     * them into a seed of 17, skipping zero buckets so that they don't zero the product. Example:
     * with cacheSteps 10 and progress 0.1, 0 and 0.5, the buckets are 1, 0 and 5, so the hash is
     * 17 × 31 × 1 = 527, then 527 × 31 × 5 = 81685.
     */
    public final int computeCacheHash() {
        int progressHash = Math.round(startPoint.getProgress() * cacheSteps);
        int endProgressHash = Math.round(endPoint.getProgress() * cacheSteps);
        int colorHash = Math.round(gradientColor.getProgress() * cacheSteps);
        int hash = 17;
        if (progressHash != 0) {
            hash = hash * 31 * progressHash;
        }
        if (endProgressHash != 0) {
            hash = hash * 31 * endProgressHash;
        }
        if (colorHash != 0) {
            hash = hash * 31 * colorHash;
        }
        return hash;
    }

    /**
     * Returns the cached shader for the current hash if there is one; otherwise builds it from the
     * current points, the colours after applyDynamicColors and the stop positions, clamping
     * colours beyond both ends, and caches it.
     */
    public final LinearGradient createLinearGradient() {
        int hash = computeCacheHash();
        LinearGradient gradient = linearGradientCache.get(hash);
        if (gradient != null) {
            return gradient;
        }

        PointF startPoint = this.startPoint.getValue();
        PointF endPoint = this.endPoint.getValue();
        GradientColor colors = this.gradientColor.getValue();
        gradient = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y, applyDynamicColors(colors.getColors()), colors.getPositions(), Shader.TileMode.CLAMP);
        linearGradientCache.put(hash, gradient);
        return gradient;
    }

    public final RadialGradient createRadialGradient() {
        int hash = computeCacheHash();
        RadialGradient gradient = radialGradientCache.get(hash);
        if (gradient != null) {
            return gradient;
        }

        PointF startPoint = this.startPoint.getValue();
        PointF endPoint = this.endPoint.getValue();
        GradientColor colors = this.gradientColor.getValue();
        int[] gradientColors = applyDynamicColors(colors.getColors());
        float[] positions = colors.getPositions();
        float x0 = startPoint.x;
        float y0 = startPoint.y;
        float x1 = endPoint.x;
        float y1 = endPoint.y;
        // The radius is the distance from start to end, e.g. start (0, 0) and end (3, 4) give 5;
        // RadialGradient throws IllegalArgumentException for a radius that is not positive, which
        // is why such a radius is replaced next.
        float r = (float) Math.hypot(x1 - x0, y1 - y0);
        // Clamp a non-positive radius to a tiny positive one.
        r = r <= 0 ? 0.001f : r;
        gradient = new RadialGradient(x0, y0, r, gradientColors, positions, Shader.TileMode.CLAMP);
        radialGradientCache.put(hash, gradient);

        return gradient;
    }
}
