/*
 * Page transformer that shrinks and fades pages beside the current one. Scale never drops below
 * minScale, and alpha rises linearly from minAlpha at minScale to 1 at full size. A horizontal
 * shift derived from both width and height offsets the shrink.
 */
package unnamed;

import android.view.View;

public class ZoomOutPageTransformer extends BasePageTransformer {

    public float minScale = 0.85f;
    public float minAlpha = 0.65f;

    @Override
    public void transformOutOfBounds(View page, float position) {
        ViewCompat.t0(page, 0f);
    }

    @Override
    public void transformLeft(View page, float position) {
        // Example: position -0.1 gives scale 0.9 and alpha 0.65 + (0.05 / 0.15) * 0.35, about
        // 0.767. At -0.15 or beyond, scale stays 0.85 and alpha stays 0.65.
        float scaleFactor = Math.max(minScale, position + 1f);

        float v1 = page.getHeight() * (1 - scaleFactor);
        float v2 = v1 / 2;
        page.setTranslationX(page.getWidth() * (1 - scaleFactor) / 2f - v2 / 2);
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);

        page.setAlpha(minAlpha + (scaleFactor - minScale) / (1 - minScale) * (1 - minAlpha));
    }

    @Override
    public void transformRight(View page, float position) {
        float scaleFactor = Math.max(minScale, 1 - position);
        float v1 = page.getHeight() * (1 - scaleFactor);
        float v2 = v1 / 2;
        page.setTranslationX(-page.getWidth() * (1 - scaleFactor) / 2f + v2 / 2);
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);

        page.setAlpha(minAlpha + (scaleFactor - minScale) / (1 - minScale) * (1 - minAlpha));
    }

}
