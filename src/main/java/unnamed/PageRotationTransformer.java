/*
 * Rotates each page about its bottom-centre by maxRotation degrees per unit of position; both
 * sides use the same formula, and out-of-bounds pages are reset to 0 degrees.
 */
package unnamed;

import android.view.View;

public class PageRotationTransformer extends BasePageTransformer {

    public float maxRotation = 15;

    @Override public void transformOutOfBounds(View page, float position) {
        float rotation = 0;

        page.setPivotX(page.getMeasuredWidth() * 0.5f);
        page.setPivotY(page.getMeasuredHeight());
        page.setRotation(rotation);
    }

    @Override public void transformLeft(View page, float position) {
        // Position -0.5 gives -7.5 degrees, so the sign of position sets the direction.
        float rotation = maxRotation * position;

        page.setPivotX(page.getMeasuredWidth() * 0.5f);
        page.setPivotY(page.getMeasuredHeight());
        page.setRotation(rotation);
    }

    @Override public void transformRight(View page, float position) {
        transformLeft(page, position);
    }
}
