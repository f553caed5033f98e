/*
 * Holds a shape's stroke settings, which can't change once built: color, opacity, width, dash
 * pattern with offset, cap, join, miter limit and a hidden flag. toContent turns the model into a
 * StrokeContent for a layer. The nested enums map caps and joins onto android.graphics.Paint
 * values.
 */
package unnamed;

import android.graphics.Paint;

import java.util.List;

/**
 * 形状描边
 */
public class ShapeStroke implements ContentModel {

    public final LineCap cap;
    public final LineJoin join;
    public final Position opacity;
    public final Scale color;
    /**
     * The list is stored as passed, not copied, so later changes to it show here.
     */
    public final List<Scale> dashPattern;
    public final float miterLimit;
    public final String name;
    public final KeyframeList width;
    public final Scale offset;
    public final boolean hidden;

    public ShapeStroke(String name, Scale color, List<Scale> lineDashPattern, Position opacity, KeyframeList width, Scale offset, LineCap cap, LineJoin join, float miterLimit, boolean hidden) {
        this.name = name;
        this.color = color;
        this.dashPattern = lineDashPattern;
        this.opacity = opacity;
        this.width = width;
        this.offset = offset;
        this.cap = cap;
        this.join = join;
        this.miterLimit = miterLimit;
        this.hidden = hidden;
    }

    @Override
    public NamedNode toContent(com.airbnb.lottie.a drawable, BaseLayer layer) {
        // Each call builds a new StrokeContent from this model.
        return new StrokeContent(drawable, layer, this);
    }

    public LineCap getCap() {
        return cap;
    }

    public Position getOpacity() {
        return opacity;
    }

    public Scale getColor() {
        return color;
    }

    public LineJoin getJoin() {
        return join;
    }

    public List<Scale> getDashPattern() {
        return dashPattern;
    }

    public float getMiterLimit() {
        return miterLimit;
    }

    public String getName() {
        return name;
    }

    public KeyframeList getWidth() {
        return width;
    }

    public Scale getOffset() {
        return offset;
    }

    public boolean isHidden() {
        return hidden;
    }

    public enum LineCap {
        BUTT,
        ROUND,
        UNKNOWN
    ;

        /**
         * BUTT and ROUND map to the Paint caps of the same name; UNKNOWN, and anything unmatched,
         * falls back to SQUARE.
         */
        public Paint.Cap toPaintCap() {
            switch (this) {
                case BUTT:
                    return Paint.Cap.BUTT;
                case ROUND:
                    return Paint.Cap.ROUND;
                case UNKNOWN:
                default:
                    return Paint.Cap.SQUARE;
            }
        }
    }

    public enum LineJoin {
        MITER,
        ROUND,
        BEVEL
    ;

            /**
             * Each of the three joins maps to the Paint.Join of the same name.
             */
            public Paint.Join toPaintJoin() {
                switch (this) {
                    case MITER:
                        return Paint.Join.MITER;
                    case ROUND:
                        return Paint.Join.ROUND;
                    case BEVEL:
                        return Paint.Join.BEVEL;
                }
                // Reached only if the switch matches nothing, which none of the declared constants
                // does.
                return null;
            }

    }
}
