/*
 * Turns a path from (0,0) to (1,1) into an animation timing curve. The constructor samples the
 * path once, at equal steps of length, into xs and ys. getInterpolation then finds the two samples
 * around the input x by binary search and blends their y values.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

public class SampledPathInterpolator implements Interpolator {

    /**
     * Path length between samples; a path of length 1.5 gives 751 points.
     */
    private static final float PRECISION = 0.002f;

    public final float[] xs;
    public final float[] ys;

    /**
     * Builds a cubic Bezier easing curve from its two control points, in the same way as a CSS
     * cubic-bezier timing function.
     */
    public SampledPathInterpolator(float p1x, float p1y, float p2x, float p2y) {
        this(cubicPath(p1x, p1y, p2x, p2y));
    }

    public static Path cubicPath(float p1x, float p1y, float p2x, float p2y) {
        Path path = new Path();
        path.moveTo(0, 0);
        // The curve is pinned at (0,0) and (1,1), matching the clamped ends of getInterpolation.
        path.cubicTo(p1x, p1y, p2x, p2y, 1f, 1f);
        return path;
    }

    public SampledPathInterpolator(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float pathLength = pathMeasure.getLength();

        // One sample for every PRECISION of length, plus the end point, so longer paths get more
        // samples.
        int numPoints = 1 + (int) (pathLength / PRECISION);
        xs = new float[numPoints];
        ys = new float[numPoints];

        float[] position = new float[2];
        for (int i = 0; i < numPoints; i++) {
            // Samples are spaced evenly by length, with the first at 0 and the last at the full
            // length.
            float distance = (i * pathLength) / (numPoints - 1);
            // The tangent is not needed, so null is passed for it.
            pathMeasure.getPosTan(distance, position, null);
            xs[i] = position[0];
            ys[i] = position[1];
        }
    }

    @Override
    public float getInterpolation(float input) {
        // Inputs outside 0..1 are clamped to the curve's ends without a search.
        if (input <= 0f ) return 0f;
        if (input >= 1f ) return 1f;

        // Binary search for the sampled segment containing the input
        int startIndex = 0;
        int endIndex = (xs.length - 1);

        // Assumes xs rises along the path; it ends with the two samples that bracket input.
        while (endIndex - startIndex > 1) {
            int midIndex = (startIndex + endIndex) / 2;
            if (input < xs[midIndex]) {
                endIndex = midIndex;
            } else {
                startIndex = midIndex;
            }
        }

        float xRange = xs[endIndex] - xs[startIndex];
        // Equal x values would divide by zero, so the start y is returned.
        if (xRange == 0) {
            return ys[startIndex];
        }

        float tInRange = input - xs[startIndex];
        float fraction = tInRange / xRange;

        float startY = ys[startIndex];
        float endY = ys[endIndex];
        // Linear between the two samples, e.g. x 0.4..0.5, y 0.2..0.4 and input 0.45 give 0.3.
        return startY + (fraction * (endY - startY));
    }

}
