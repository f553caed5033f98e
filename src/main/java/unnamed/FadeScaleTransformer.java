/*
 * Page transformer that hides out-of-bounds pages, resets left pages, and fades, shrinks and
 * shifts the right page as its position grows.
 */
package unnamed;

import android.view.View;

public class FadeScaleTransformer extends BasePageTransformer {
    public float minScale = 0.8f;

    public FadeScaleTransformer(){}

    @Override
    public void transformOutOfBounds(View page, float position){
        ViewCompat.setAlpha(page, 0);
    }

    @Override
    public void transformLeft(View page, float position){
        page.setAlpha(1);
        page.setTranslationX(0);
        page.setScaleX(1);
        page.setScaleY(1);
    }

    @Override
    public void transformRight(View page, float position){
        page.setAlpha(1 - position);
        page.setTranslationX(-page.getWidth()*position);
        // The scale runs from 1 at position 0 to minScale at position 1. At 0.5 it is 0.9.
        float scale = minScale+(1-minScale)*(1-position);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }

}
