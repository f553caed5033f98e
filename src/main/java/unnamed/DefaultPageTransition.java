/*
 * Page transformer whose left, right and out-of-bounds hooks all do nothing, so pages pass through
 * unchanged.
 */
package unnamed;

import android.view.View;

public class DefaultPageTransition extends BasePageTransformer {
    @Override
    public void transformRight(View view, float position) {
    }

    @Override
    public void transformOutOfBounds(View view, float position) {
    }

    @Override
    public void transformLeft(View view, float position) {
    }
}
