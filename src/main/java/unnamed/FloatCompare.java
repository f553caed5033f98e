/*
 * Tolerance check with an inclusive bound: isNear(1.0f, 1.05f, 0.1f) is true.
 */
package unnamed;

import android.graphics.PathMeasure;

public class FloatCompare {

    static {
        new PathMeasure();
    }

    public static boolean isNear(final float n, final float n2, final float n3) {
        return Math.abs(n - n2) <= n3;
    }
}
