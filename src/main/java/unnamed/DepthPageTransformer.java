/*
 * Page transformer that shrinks pages toward minScale as they move away from the center and shifts
 * them by their position through ViewCompat.translatePage. The amount of fading is set by
 * minAlpha.
 */
package unnamed;

import android.view.View;

public class DepthPageTransformer extends BasePageTransformer {
    public float minScale = 0.8f;
    /**
     * At 1.0 both alpha formulas reduce to 1, so pages do not fade.
     */
    public float minAlpha = 1.0f;

    @Override
    public void transformOutOfBounds(View view, float position) {
        view.setAlpha(1.0f);
        view.setScaleX(minScale);
        view.setScaleY(minScale);
    }

    @Override
    public void transformLeft(View view, float position) {
        view.setAlpha(((1.0f - minAlpha) * position) + 1.0f);
        // Scale shrinks linearly with distance but never drops below minScale: position 0.1 gives
        // 0.9, and 0.3 gives 0.8.
        float scaleFactor = Math.max(minScale, 1.0f - Math.abs(position));
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        ViewCompat.translatePage(view, position);
    }

    @Override
    public void transformRight(View view, float position) {
        view.setAlpha(1.0f - ((1.0f - minAlpha) * position));
        float scaleFactor = Math.max(minScale, 1.0f - Math.abs(position));
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        ViewCompat.translatePage(view, -position);
    }

}
