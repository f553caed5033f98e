package unnamed;

import android.graphics.Rect;

/**
 * Computes a Rect for a given element.
 */
public abstract class RectProvider {
    /**
     * @param view the element to measure
     * @return rect position
     */
    public abstract Rect getBounds(Element view);
}
