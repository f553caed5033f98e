package unnamed;

import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public final class InterpolatorFactory {

    public static Interpolator createPathInterpolator(float controlPoint1X,
                                                      float controlPoint1Y, float controlPoint2X, float controlPoint2Y) {
        // PathInterpolator is platform API from level 21. Older devices use SampledPathInterpolator with
        // the same two cubic control points.
        if (Build.VERSION.SDK_INT >= 21) {
            return new PathInterpolator(controlPoint1X, controlPoint1Y,
                    controlPoint2X, controlPoint2Y);
        } else {
            return new SampledPathInterpolator(controlPoint1X, controlPoint1Y,
                    controlPoint2X, controlPoint2Y);
        }
    }
}
