/*
 * Keyframe animator over ShapeData whose createAnimation wraps the same keyframe list in a new
 * PathValue on each call.
 */
package unnamed;

import android.graphics.Path;

import java.util.List;

public class PathKeyframeAnimation extends BaseKeyframeAnimator<ShapeData, Path> {

    public PathKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    public PathValue createAnimation() {
        return new PathValue(keyframes);
    }
}
