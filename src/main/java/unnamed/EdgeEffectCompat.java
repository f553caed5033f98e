/*
 * Pulls an edge effect and passes the displacement only from API 21, where the two-argument onPull
 * exists. Older levels drop it.
 */
package unnamed;

import android.os.Build;
import android.widget.EdgeEffect;

public final class EdgeEffectCompat {

    public static void pullEdgeEffect(EdgeEffect edgeEffect, float deltaDistance,
                                      float displacement) {
        if (Build.VERSION.SDK_INT >= 21) {
            edgeEffect.onPull(deltaDistance, displacement);
        } else {
            edgeEffect.onPull(deltaDistance);
        }
    }
}
