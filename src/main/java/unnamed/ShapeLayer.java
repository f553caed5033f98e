/*
 * Contract for a named shape element that reports its bounds under a parent matrix and draws
 * itself onto a canvas with a parent alpha.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface ShapeLayer extends NamedNode {
    void transformBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents);

    void drawContent(Canvas canvas, Matrix parentMatrix, int parentAlpha);
}
