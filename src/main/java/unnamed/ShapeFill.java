/*
 * Holds a shape fill's settings as final fields: name, enabled flag, path fill type, color,
 * opacity keyframes and hidden flag. createContent turns the model into a FillContent bound to a
 * drawable and layer, which reads these values through the getters.
 */
package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;

/**
 * Data class representing a fill with a solid color and opacity
 */
public class ShapeFill implements ContentModel {
    public final String name;
    public final boolean fillEnabled;
    public final Path.FillType fillType;
    public final Position color;
    public final KeyframeList opacity;
    public final boolean hidden;

    public ShapeFill(String name, boolean fillEnabled, Path.FillType fillType, Position color,
                     KeyframeList opacity, boolean hidden) {
        this.name = name;
        this.fillEnabled = fillEnabled;
        this.fillType = fillType;
        this.color = color;
        this.opacity = opacity;
        this.hidden = hidden;
    }

    @Override
    public NamedNode createContent(LottieDrawable drawable, BaseLayer layer) {
        // Every call builds a new FillContent that shares this model instance, so one model can
        // back content on several layers.
        return new FillContent(drawable, layer, this);
    }

    public Position getColor() {
        return color;
    }

    public Path.FillType getFillType() {
        return fillType;
    }

    public String getName() {
        return name;
    }

    public KeyframeList getOpacity() {
        return opacity;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        // Only fillEnabled is printed with a value; name, fill type, opacity and hidden are left
        // out.
        return "ShapeFill{" + "color=" +
                ", fillEnabled=" + fillEnabled +
                '}';
    }
}
