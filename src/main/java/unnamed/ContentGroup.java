/*
 * A group node in a shape-animation tree. It builds child content nodes from a ShapeGroup's items,
 * takes the first AnimatableTransform among them as its own transform, and forwards drawing,
 * bounds, path building and key-path resolution to the children. The transform's matrix is
 * pre-concatenated onto the parent matrix before children are visited, and its value changes
 * invalidate the LottieDrawable. Drawing, bounds and path building walk children from last to
 * first. The matrix, path and rect fields are scratch state reused on every call, so a Path or
 * Matrix returned from here changes on the next call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容组。
 */
public class ContentGroup implements ShapeLayer, KeyPathElement, BaseAnimation.AnimationListener, Source {
    /**
     * Carries the group alpha only when the children are drawn through an offscreen layer.
     */
    public final Paint layerPaint = new LayerPaint();
    public final RectF boundsRect = new RectF();
    public final Matrix matrix = new Matrix();
    public final Path path = new Path();
    public final RectF tempBounds = new RectF();
    public final String name;
    public final LottieDrawable lottieDrawable;
    public final List<NamedNode> contents;
    /**
     * Filled on the first getPathContents call and never rebuilt afterwards.
     */
    public List<KeyPathElement> pathContents;
    /**
     * Stays null when the group has no transform; every use checks for null first.
     */
    public Transformation transformation;
    public final boolean hidden;

    /**
     * createContents builds the children from the items; findTransform picks the first transform
     * among the same items.
     */
    public ContentGroup(LottieDrawable lottieDrawable, BaseLayer layer, ShapeGroup shapeGroup) {
        this(lottieDrawable, layer, shapeGroup.getName(), shapeGroup.isHidden(), createContents(lottieDrawable, layer, shapeGroup.getItems()), findTransform(shapeGroup.getItems()));
    }

    public ContentGroup(LottieDrawable lottieDrawable, BaseLayer layer, String name, boolean isHidden, List<NamedNode> children, AnimatableTransform transform) {
        this.name = name;
        this.lottieDrawable = lottieDrawable;
        this.hidden = isHidden;
        this.contents = children;
        // Registers the transform's animations with the layer and listens to them, so
        // onValueChanged redraws the drawable.
        if (transform != null) {
            transformation = transform.createAnimation();
            transformation.addAnimationsToLayer(layer);
            transformation.addListener(this);
        }

        // PathContent children are collected last to first, and the loop below walks that list
        // backwards, so setContentsFrom runs in child order. For [A(path), B, C(path)],
        // pathContent is [C, A], so A is called, then C. Each call gets a fresh iterator placed at
        // the end of the whole children list.
        List<PathContent> pathContent = new ArrayList<>();
        for (int i = children.size() - 1; i >= 0; i--) {
            NamedNode content = children.get(i);
            if (content instanceof PathContent) {
                pathContent.add((PathContent) content);
            }
        }
        for (int i = pathContent.size() - 1; i >= 0; i--) {
            pathContent.get(i).setContentsFrom(children.listIterator(children.size()));
        }
    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void collectTo(List<NamedNode> contentsBefore, List<NamedNode> currentPartialKeyPath) {
        // Walks children last to first. Each child gets the contents already passed, meaning the
        // outer list plus the later children, and the sublist of children before it. For [A, B,
        // C], C gets (outer, [A, B]), B gets (outer + C, [A]) and A gets (outer + C + B, []).
        List<NamedNode> myContentsBefore = new ArrayList<>(contentsBefore.size() + contents.size());
        myContentsBefore.addAll(contentsBefore);
        for (int i = contents.size() - 1; i >= 0; i--) {
            NamedNode content = contents.get(i);
            content.collectTo(myContentsBefore, contents.subList(0, i));
            myContentsBefore.add(content);
        }
    }

    @Override
    public void transformBounds(RectF outBounds, Matrix parentTransform, boolean applyParents) {
        // outBounds is only unioned into, never cleared here, so the caller must reset it, as
        // drawContent does.
        matrix.set(parentTransform);
        if (transformation != null) {
            matrix.preConcat(transformation.getMatrix());
        }
        tempBounds.set(0, 0, 0, 0);
        for (int i = contents.size() - 1; i >= 0; i--) {
            NamedNode content = contents.get(i);
            if (content instanceof ShapeLayer) {
                ((ShapeLayer) content).transformBounds(tempBounds, matrix, applyParents);
                outBounds.union(tempBounds);
            }
        }
    }

    @Override
    public <T> void addValueCallback(T property, LottieCallback<T> callback) {
        // With no transform, value callbacks are dropped.
        if (transformation != null) {
            transformation.addValueCallback(property, callback);
        }
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        // A group named "__container" matches at any depth but is never added to the partial key
        // path or the accumulator; its children are still searched when the key path propagates.
        if ((keyPath.matchesAt(getName(), depth) || "__container".equals(getName()))) {
            if (!"__container".equals(getName())) {
                currentPartialKeyPath = currentPartialKeyPath.addKey(getName());
                if (keyPath.fullyResolvesTo(getName(), depth)) {
                    accumulator.add(currentPartialKeyPath.withElement(this));
                }
            }
            if (keyPath.propagatesTo(getName(), depth)) {
                int newDepth = depth + keyPath.getIndexIncrement(getName(), depth);
                // Children are searched first to last, and only those that are Source nodes.
                for (int i = 0; i < contents.size(); i++) {
                    NamedNode content = contents.get(i);
                    if (content instanceof Source) {
                        ((Source) content).resolveKeyPath(keyPath, newDepth, accumulator, currentPartialKeyPath);
                    }
                }
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void drawContent(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        matrix.set(parentMatrix);
        if (transformation != null) {
            matrix.preConcat(transformation.getMatrix());
            // Opacity is a 0–100 percentage applied to a 0–255 alpha: opacity 50 with parentAlpha
            // 255 gives (0.5 * 255 / 255) * 255 = 127.5, which truncates to 127. A missing opacity
            // counts as 100.
            int opacity = transformation.getOpacity() == null ? 100 : transformation.getOpacity().getValue();
            parentAlpha = (int) ((opacity / 100f * parentAlpha / 255f) * 255);
        }
        // An offscreen layer is used only when lottieDrawable.Z() is true, at least two children
        // draw and the alpha is partial. Alpha is then applied once to the combined result instead
        // of to each overlapping child.
        boolean isRenderingWithLayer = lottieDrawable.Z()
                && hasMultipleDrawableContents() && parentAlpha != 255;
        if (isRenderingWithLayer) {
            boundsRect.set(0, 0, 0, 0);
            // Bounds are computed from parentMatrix, because transformBounds applies the group
            // transform itself.
            transformBounds(boundsRect, parentMatrix, true);
            layerPaint.setAlpha(parentAlpha);
            ValueParserFactory.saveLayer(canvas, boundsRect, layerPaint);
        }

        if (isRenderingWithLayer) {
            // Inside the layer, children draw fully opaque; layerPaint applies the alpha when the
            // layer is composited.
            parentAlpha = 255;
        }

        for (int i = contents.size() - 1; i >= 0; i--) {
            Object content = contents.get(i);
            if (content instanceof ShapeLayer) {
                ((ShapeLayer) content).drawContent(canvas, matrix, parentAlpha);
            }
        }

        // Matches the saveLayer call above and runs only under the same condition.
        if (isRenderingWithLayer) {
            canvas.restore();
        }
    }

    @Override
    public Path getPath() {
        // Uses only the group's own transform, not a parent matrix. A hidden group returns an
        // empty path.
        matrix.reset();
        if (transformation != null) {
            matrix.set(transformation.getMatrix());
        }
        path.reset();
        if (hidden) {
            return path;
        }
        for (int i = contents.size() - 1; i >= 0; i--) {
            NamedNode content = contents.get(i);
            if (content instanceof KeyPathElement) {
                path.addPath(((KeyPathElement) content).getPath(), matrix);
            }
        }
        return path;
    }

    public List<KeyPathElement> getPathContents() {
        // Unlike drawing, this list keeps children in forward order.
        if (pathContents == null) {
            pathContents = new ArrayList<>();
            for (int i = 0; i < contents.size(); i++) {
                NamedNode content = contents.get(i);
                if (content instanceof KeyPathElement) {
                    pathContents.add((KeyPathElement) content);
                }
            }
        }
        return pathContents;
    }

    /**
     * Returns the transform's live matrix, or the shared scratch matrix reset to identity when
     * there is no transform.
     */
    public Matrix getTransformMatrix() {
        if (transformation != null) {
            return transformation.getMatrix();
        }
        matrix.reset();
        return matrix;
    }

    /**
     * Stops at the second drawable child; zero or one gives false.
     */
    public final boolean hasMultipleDrawableContents() {
        int count = 0;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i) instanceof ShapeLayer) {
                count++;
                if (count >= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Models whose toContent returns null are dropped, so the result can be shorter than the model
     * list.
     */
    public static List<NamedNode> createContents(LottieDrawable drawable, BaseLayer layer, List<ContentModel> contentModels) {
        List<NamedNode> contents = new ArrayList<>(contentModels.size());
        for (int i = 0; i < contentModels.size(); i++) {
            NamedNode content = contentModels.get(i).toContent(drawable, layer);
            if (content != null) {
                contents.add(content);
            }
        }
        return contents;
    }

    /**
     * The first transform in the list wins; returns null when there is none.
     */
    public static AnimatableTransform findTransform(List<ContentModel> contentModels) {
        for (int i = 0; i < contentModels.size(); i++) {
            ContentModel cm = contentModels.get(i);
            if (cm instanceof AnimatableTransform) {
                return (AnimatableTransform) cm;
            }
        }
        return null;
    }

}
