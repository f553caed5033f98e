/*
 * Animates shape data across keyframes; createAnimation wraps the same keyframe list in a new
 * ShapeContent on each call.
 */
package unnamed;

import java.util.List;

public class ShapeKeyframeAnimator extends BaseKeyframeAnimator<ShapeData2, ShapeData2> {
    public ShapeKeyframeAnimator(List<Keyframe<ShapeData2>> keyframes) {
        super(keyframes);
    }

    @Override
    public ShapeContent createAnimation() {
        return new ShapeContent(keyframes);
    }
}
