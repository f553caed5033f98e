/*
 * Produces a single float measurement from a rectangle.
 */
package unnamed;

import android.graphics.RectF;

public interface RectMeasurer {
  float measure(RectF rect);
}
